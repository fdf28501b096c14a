package it.soldenex.appsgratis.Task;

import android.app.Activity;

import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one news item, with the user's token when there is one so that is_favorite is the
 * user's, and hands its fields to the listener tagged "detail". Without a complete answer with
 * success 1 the listener's OnCancelled is called instead.
 */
public class DownloadNewsDetailTask extends PicoApiTask {

    private static final String[] DETAIL_KEYS = {"news_id", "titolo", "cat_titolo", "cat_colore", "timestamp", "contenuto", "image",
            "static_commenti", "ext_link_flag", "ext_text", "ext_link", "gallery", "sponsor", "app_icon", "app_url", "app_price",
            "app_name", "share", "slideshow", "video", "sondaggio", "is_favorite"};

    private HashMapTagListener listener;

    public DownloadNewsDetailTask(HashMapTagListener listener, Activity parentActivity, String news_id, String url) {
        super(parentActivity, url, PreferenceManager.getDefaultSharedPreferences(parentActivity).getString("token", null),
                "news_id=" + news_id, "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = null;
        try {
            if (response != null) {
                JSONObject jObject = new JSONObject(response);
                int success = jObject.getInt("success");
                if (success == 1) {
                    hm = new HashMap<String, String>();
                    hm.put("success", String.valueOf(success));
                    for (String key : DETAIL_KEYS) {
                        hm.put(key, jObject.getString(key));
                    }
                }
            }
        } catch (JSONException e) {
            // an incomplete answer opens nothing
            hm = null;
        }

        if (hm != null) {
            listener.OnCompleted(hm, "detail");
        } else {
            listener.OnCancelled("detail");
        }
    }
}
