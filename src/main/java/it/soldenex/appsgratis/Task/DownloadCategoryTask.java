package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the categories (id, titolo, image) and hands them to the listener tagged "category".
 */
public class DownloadCategoryTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;

    public DownloadCategoryTask(FeedReaderListenerArrayList listener, Activity parentActivity, String url) {
        super(parentActivity, url, null, "device=android_phone", "Loading...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        listener.OnCompleted(rows(response, "id", "titolo", "image"), "category");
    }
}
