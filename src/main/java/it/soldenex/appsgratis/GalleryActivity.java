/*
 * Downloads the images for the news id in the intent and shows them in a ViewPager that moves to
 * the next page every five seconds, wrapping at the end. onCreate only starts the download.
 * OnCompleted builds the SlideShowImage list, links a TabLayout to the pager as its page
 * indicator, sizes the pager to the display and starts the timer. onDestroy stops the timer.
 * hideContent toggles the indicator and works only after OnCompleted has set tabLayout.
 */
package it.soldenex.appsgratis;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.soldenex.appsgratis.Adapter.GalleryImagesAdapter;
import it.soldenex.appsgratis.Model.SlideShowImage;
import it.soldenex.appsgratis.Task.DownloadSlideShowTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryActivity extends AppCompatActivity implements FeedReaderListenerArrayList{

    /**
     * Mirrors the indicator's visibility; only hideContent flips it.
     */
    private Boolean tabLayoutVisible = true;
    private TabLayout tabLayout;
    private ArrayList<SlideShowImage> galleryArrayList;
    /**
     * Advances the pager; cancelled when the activity is destroyed.
     */
    private Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        String newsId = getIntent().getStringExtra("news_id");
        String url = ((App) getApplicationContext()).url + "/gallery";
        // The "gallery" tag goes with the request to the "/gallery" endpoint.
        new DownloadSlideShowTask(this, this, url, newsId, "gallery").execute();

    }

    /**
     * Throws NullPointerException if called before OnCompleted, because tabLayout is unset until
     * then.
     */
    public void hideContent() {

        if (tabLayoutVisible) {

            tabLayoutVisible = false;

            tabLayout.setVisibility(View.GONE);

        }else {

            tabLayoutVisible = true;

            tabLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result, String tag) {

        galleryArrayList = new ArrayList<>();

        for (int i=0; i<result.size(); i++) {

            String image = result.get(i).get("image");

            String note = result.get(i).get("note");

            SlideShowImage slideShowImage = new SlideShowImage(image, note);
            galleryArrayList.add(slideShowImage);

        }

        final ViewPager viewPager = findViewById(R.id.gallery_pager);

        tabLayout = findViewById(R.id.tab_layout);
        // With autoRefresh true, the tabs are rebuilt whenever the pager's adapter data changes.
        tabLayout.setupWithViewPager(viewPager, true);

        // Replaces MATCH_PARENT with the exact display width and height in pixels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        System.out.println("HEIGHT " + height);
        layoutParams.width = width;
        layoutParams.height = height;

        GalleryImagesAdapter galleryImagesAdapter = new GalleryImagesAdapter(this, galleryArrayList);
        viewPager.setAdapter(galleryImagesAdapter);
        viewPager.setLayoutParams(layoutParams);

        // The Handler is bound to the main thread. The Timer fires on its own thread, so it posts
        // advancePage here because views may only be touched on the main thread.
        final Handler handler = new Handler();
        final Runnable advancePage = new Runnable() {
            public void run() {
                // With 4 images, pages run 0 to 3; from page 3 the next index is 4, which equals
                // the count, so it wraps to 0.
                int currentPage = viewPager.getCurrentItem() + 1;
                if (currentPage == viewPager.getAdapter().getCount()) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
            }
        };

        swipeTimer = new Timer();
        // The first advance comes after 5000 ms, then one every 5000 ms at a fixed rate.
        swipeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(advancePage);
            }
        }, 5000, 5000);

    }

    /**
     * With no result, no adapter or timer is ever set up.
     */
    @Override
    public void OnCancelled(String tag) {

    }

    @Override
    protected void onDestroy() {
        // The timer exists only once a result has arrived, so closing earlier leaves it null.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }
}
