package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a new profile picture, a Base64 JPEG. The listener gets logged_in, success, message and
 * the picture's new URL under "image", tagged "send"; OnCancelled when no answer came.
 */
public class SendProfileImageTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String image;
    private String token;

    public SendProfileImageTask(HashMapTagListener listener, Activity parentActivity, String image, String token, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.image = image;
        this.token = token;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Caricamento...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        return PicoApi.post(url, token, "image=" + image);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = null;
        try {
            if (response != null) {
                JSONObject jObject = new JSONObject(response);
                hm = new HashMap<String, String>();
                hm.put("logged_in", jObject.getString("logged_in"));
                hm.put("success", String.valueOf(jObject.optInt("success")));
                hm.put("message", jObject.optString("message"));
                hm.put("image", jObject.optString("image", null));
            }
        } catch (JSONException e) {
            hm = null;
        }

        if (hm != null) {
            listener.OnCompleted(hm, "send");
        } else {
            listener.OnCancelled("send");
        }
        super.onPostExecute(response);
    }
}
