package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Edits (text is the new Base64 text) or deletes one of the user's comments, as url says. The
 * listener always gets a map with success and message, tagged as the caller asked: success "0"
 * when no answer came.
 */
public class DeleteUpdateCommentTask extends PicoApiTask {

    private HashMapTagListener listener;
    private String tag;

    public DeleteUpdateCommentTask(HashMapTagListener listener, Activity parentActivity, String comment_id, String text, String news_id, String url, String token, String tag) {
        super(parentActivity, url, token, "comment_id=" + comment_id + "&contenuto=" + text + "&news_id=" + news_id, "Attendi...");
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        listener.OnCompleted(hm != null ? hm : networkError(), tag);
    }
}
