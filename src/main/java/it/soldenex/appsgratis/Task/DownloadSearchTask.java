package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Asks for the news that hold the typed text and hands the rows to the listener tagged "search".
 */
public class DownloadSearchTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;

    public DownloadSearchTask(FeedReaderListenerArrayList listener, Activity parentActivity, String textToSearch, String url) {
        super(parentActivity, url, null, "text=" + textToSearch, "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        listener.OnCompleted(rows(response, NEWS_KEYS), "search");
    }
}
