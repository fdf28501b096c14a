/*
 * Supplies the pages of a ViewPager slider from a mixed list: each News entry becomes an image
 * page with a decoded title, and any other object becomes a page holding a TaboolaWidget that
 * fetches its content. instantiateItem inflates the page, adds it to the container and returns the
 * page view itself as the key, which isViewFromObject matches by identity and destroyItem removes.
 * Taps on a News page's title or image call back into the hosting MainActivity with that page's
 * position.
 */
package it.soldenex.appsgratis.Adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.taboola.android.TaboolaWidget;

import it.soldenex.appsgratis.MainActivity;
import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.R;
import it.soldenex.appsgratis.utils.RoundedCornersTransformation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AdapterViewPager extends PagerAdapter {

    private Context mContext;
    /**
     * Entries are either News or anything else. The type alone decides which layout a position
     * gets, and the list size is the page count.
     */
    private ArrayList<Object> data;

    public AdapterViewPager(Context mContext, ArrayList<Object> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout;

        if (data.get(position) instanceof News) {

            layout = (ViewGroup) inflater.inflate(R.layout.pager_item, container, false);

            //dimensioniamo il layout
            int width = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
            ImageView backgroundImage = layout.findViewById(R.id.pagerImage);
            // The image takes the screen width at a 16:8 ratio. On a screen 1080 pixels wide, 1080
            // * 8 / 16 gives a height of 540.
            backgroundImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width * 8 / 16));

            String title;

            News newsObject = (News) data.get(position);

            // The title arrives Base64-encoded and is turned into UTF-8 text. If that charset is
            // not supported, the title is left empty.
            byte[] titleBytes = Base64.decode(newsObject.getTitolo(), Base64.DEFAULT);

            try {
                title = new String(titleBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                title = "";
            }

            //se l'utente ha cliccato su uno di questi oggetti apriamo la news completa
            TextView pagerTitle = layout.findViewById(R.id.pagerTitle);
            pagerTitle.setText(title);
            // The Context given to the constructor must be a MainActivity, or the cast in these
            // listeners throws ClassCastException on tap.
            pagerTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity) mContext).openSliderItemClicked(position);

                }
            });

            backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity) mContext).openSliderItemClicked(position);

                }
            });

            RoundedCornersTransformation transform = new RoundedCornersTransformation(50, 0);

            Picasso.with(mContext).load(newsObject.getImage()).transform(transform).fit().centerCrop().into(backgroundImage);

            container.addView(layout);

        } else {

            //inserire banner di taboola se preso in considerazione

            System.out.println("INSERISCO TABOOLA ");

            layout = (ViewGroup) inflater.inflate(R.layout.taboola_slider_layout, container, false);

            TaboolaWidget taboolaWidget = layout.findViewById(R.id.taboola_view);
            // Content is requested as soon as the page is created, not when it becomes visible.
            taboolaWidget.fetchContent();


            container.addView(layout);


        }

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
