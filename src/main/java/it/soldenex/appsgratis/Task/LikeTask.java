package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

/**
 * Toggles the token owner's like on a comment. The server's success and message go to the
 * listener; OnCancelled when no answer came.
 */
public class LikeTask extends PicoApiTask {

    private HashMapListener listener;

    public LikeTask(HashMapListener listener, Activity parentActivity, String comment_id, String token, String url) {
        super(parentActivity, url, token, "comment_id=" + comment_id, "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        if (hm != null) {
            listener.OnCompleted(hm);
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }
    }
}
