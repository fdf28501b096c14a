package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the token owner's profile. The listener gets logged_in ("si" or "no") and, when logged
 * in, the picture's URL under "image", tagged "get"; OnCancelled when no answer came.
 */
public class GetProfileInfo extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String token;

    public GetProfileInfo(HashMapTagListener listener, Activity parentActivity, String token, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.token = token;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Attendi...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        return PicoApi.post(url, token, "");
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
                hm.put("image", jObject.optString("image", null));
            }
        } catch (JSONException e) {
            hm = null;
        }

        if (hm != null) {
            listener.OnCompleted(hm, "get");
        } else {
            listener.OnCancelled("get");
        }
        super.onPostExecute(response);
    }
}
