/*
 * Pages a ViewPager through a list whose entries are either SlideShowImage items or anything else.
 * A SlideShowImage is shown as a 16:9 image loaded with Picasso. Any other entry is shown as a
 * Taboola widget that fetches its content when the page is created. Each page's root layout is
 * both added to the pager and returned as its key, which is why isViewFromObject compares by
 * identity and destroyItem removes that same object.
 */
package it.soldenex.appsgratis.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.taboola.android.TaboolaWidget;

import it.soldenex.appsgratis.Model.SlideShowImage;
import it.soldenex.appsgratis.R;

import java.util.ArrayList;

public class SlideShowImagesAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Object> data;

    public SlideShowImagesAdapter(Context context, ArrayList<Object> data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup layout;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (data.get(position) instanceof SlideShowImage) {
            layout = (ViewGroup) inflater.inflate(R.layout.slideshow_item, collection, false);
            int screenWidth = inflater.getContext().getResources().getDisplayMetrics().widthPixels;
            ImageView pagerImage = layout.findViewById(R.id.pagerImage);
            // The height is the width times 9 over 16, multiplied first so integer division loses
            // less; a 1080 px screen gives 9720 / 16 = 607 px.
            pagerImage.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, (screenWidth * 9) / 16));
            SlideShowImage slideShowImage = (SlideShowImage) data.get(position);

            Picasso.with(mContext)
                    .load(slideShowImage.getImage())
                    .fit()
                    .centerCrop()
                    .into(pagerImage);
            collection.addView(layout);
        } else {
            layout = (ViewGroup) inflater.inflate(R.layout.taboola_slider_layout, collection, false);
            TaboolaWidget taboolaWidget = layout.findViewById(R.id.taboola_view);
            // Content is requested as soon as the page is instantiated.
            taboolaWidget.fetchContent();
            collection.addView(layout);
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
        // The key returned by instantiateItem is the page view itself, so identity is the right
        // test.
        return view == object;
    }
}
