package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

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
public class DownloadNewsDetailTask extends AsyncTask<String, String, String> {

    private static final String[] DETAIL_KEYS = {"news_id", "titolo", "cat_titolo", "cat_colore", "timestamp", "contenuto", "image",
            "static_commenti", "ext_link_flag", "ext_text", "ext_link", "gallery", "sponsor", "app_icon", "app_url", "app_price",
            "app_name", "share", "slideshow", "video", "sondaggio", "is_favorite"};

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String news_id;
    private String token;

    public DownloadNewsDetailTask(HashMapTagListener listener, Activity parentActivity, String news_id, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.news_id = news_id;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        token = PreferenceManager.getDefaultSharedPreferences(parentActivity).getString("token", null);
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Attendi...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        return PicoApi.post(url, token, "news_id=" + news_id);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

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
        super.onPostExecute(response);
    }
}
