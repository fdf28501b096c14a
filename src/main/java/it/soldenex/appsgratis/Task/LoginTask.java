package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with user name (the app prefix plus the mail) and password. As with FacebookLoginTask,
 * the listener gets "success" and "message", plus "token" and "user_id" when success is 1, or a
 * null map when no answer could be read.
 */
public class LoginTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapListener listener;
    private String username;
    private String password;

    public LoginTask(HashMapListener listener, Activity parentActivity, String username, String password, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.username = username;
        this.password = password;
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
        return PicoApi.post(url, null, "picocms_login_user=" + username + "&picocms_login_pass=" + password);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> map = PicoApi.successMessage(response);
        try {
            if (map != null && map.get("success").equals("1")) {
                JSONObject jsonObject = new JSONObject(response);
                map.put("token", jsonObject.getString("token"));
                map.put("user_id", jsonObject.getJSONObject("profile").getString("id"));
            }
        } catch (JSONException e) {
            // token or profile.id missing: the map keeps just success and message
        }

        listener.OnCompleted(map);
        super.onPostExecute(response);
    }
}
