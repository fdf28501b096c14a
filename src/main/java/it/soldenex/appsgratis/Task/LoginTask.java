package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with user name (the app prefix plus the mail) and password. As with FacebookLoginTask,
 * the listener gets "success" and "message", plus "token" and "user_id" when success is 1, or a
 * null map when no answer could be read.
 */
public class LoginTask extends PicoApiTask {

    private HashMapListener listener;

    public LoginTask(HashMapListener listener, Activity parentActivity, String username, String password, String url) {
        super(parentActivity, url, null, "picocms_login_user=" + username + "&picocms_login_pass=" + password, "Caricamento...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> map = successMessage(response);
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
    }
}
