package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Reports a comment or a user, or bans ("1") or lifts the ban of ("0") a user, as url says. The
 * listener always gets a map with success and message, tagged as the caller asked: success "0"
 * when no answer came.
 */
public class SegnalaTask extends PicoApiTask {

    private HashMapTagListener listener;
    private String tag;

    public SegnalaTask(HashMapTagListener listener, Activity parentActivity, String comment_id, String testo, String user_id, String ban, String url, String token, String tag) {
        super(parentActivity, url, token, "comment_id=" + comment_id + "&testo=" + testo + "&user_id=" + user_id + "&ban=" + ban, "Attendi...");
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        listener.OnCompleted(hm != null ? hm : networkError(), tag);
    }
}
