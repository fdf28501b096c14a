package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Sends a comment, Base64 text, on a news item; answerTo is "0" for a top-level comment, else the
 * id of the comment it replies to. The server's success and message go to the listener tagged
 * "invio commento"; OnCancelled when no answer came.
 */
public class SendCommentTask extends PicoApiTask {

    private HashMapTagListener listener;

    public SendCommentTask(HashMapTagListener listener, Activity parentActivity, String news_id, String text, String answerTo, String token, String url) {
        super(parentActivity, url, token, "news_id=" + news_id + "&contenuto=" + text + "&risposta=" + answerTo, "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        if (hm != null) {
            listener.OnCompleted(hm, "invio commento");
        } else {
            listener.OnCancelled("invio commento");
        }
    }
}
