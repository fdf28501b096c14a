package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the images (image, note) of a news item's gallery or slideshow and hands them to the
 * listener with the tag given by the caller.
 */
public class DownloadSlideShowTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;
    private String tag;

    public DownloadSlideShowTask(FeedReaderListenerArrayList listener, Activity parentActivity, String url, String news_id, String tag) {
        super(parentActivity, url, null, "news_id=" + news_id, "Attendi...");
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    void onAnswer(String response) {
        listener.OnCompleted(rows(response, "image", "note"), tag);
    }
}
