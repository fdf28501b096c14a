/*
 * Supplies ViewPager pages, one ImageView per SlideShowImage, which Picasso scales to fit inside
 * the page. The pager creates and removes pages as the user swipes, and each page view is also the
 * key the pager uses to find it.
 */
package it.soldenex.appsgratis.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.GalleryActivity;
import it.soldenex.appsgratis.Model.SlideShowImage;
import it.soldenex.appsgratis.R;

import java.util.ArrayList;

/**
 * One full-screen page per gallery image. Tapping an image shows or hides the gallery's indicator.
 */
public class GalleryImagesAdapter extends PagerAdapter {

    /**
     * Must be a GalleryActivity, because the image tap casts it to one.
     */
    private Context mContext;
    private ArrayList<SlideShowImage> data;

    public GalleryImagesAdapter(Context context, ArrayList<SlideShowImage> data) {
        mContext = context;
        this.data = data;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Inflated without attaching. It appears only after the addView just below.
        ImageView galleryImage = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.gallery_item, collection, false);
        Picasso.with(mContext).load(data.get(position).getImage()).fit().centerInside().into(galleryImage);
        // Each page gets its own listener, which calls back into the activity that owns the pager.
        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GalleryActivity) mContext).hideContent();
            }
        });
        collection.addView(galleryImage);
        return galleryImage;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The object passed is the same ImageView that instantiateItem added and returned.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the view returned by instantiateItem, since that view is its own key.
        return view == object;
    }
}
