package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the users the token's owner has banned (id, name, image) and hands them to the
 * listener tagged "banned".
 */
public class BannedListTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;

    public BannedListTask(FeedReaderListenerArrayList listener, Activity parentActivity, String token, String url) {
        super(parentActivity, url, token, "", "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        listener.OnCompleted(rows(response, "id", "name", "image"), "banned");
    }
}
