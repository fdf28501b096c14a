package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the token owner's profile. The listener gets logged_in ("si" or "no") and, when logged
 * in, the picture's URL under "image", tagged "get"; OnCancelled when no answer came.
 */
public class GetProfileInfo extends PicoApiTask {

    private HashMapTagListener listener;

    public GetProfileInfo(HashMapTagListener listener, Activity parentActivity, String token, String url) {
        super(parentActivity, url, token, "", "Attendi...");
        this.listener = listener;
    }

    /**
     * logged_in, image, success and message of a profile answer (the last three may be absent:
     * null, "0" and ""), or null without a logged_in.
     */
    static HashMap<String, String> profile(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject jObject = new JSONObject(response);
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("logged_in", jObject.getString("logged_in"));
            hm.put("image", jObject.optString("image", null));
            hm.put("success", String.valueOf(jObject.optInt("success")));
            hm.put("message", jObject.optString("message"));
            return hm;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = profile(response);
        if (hm != null) {
            listener.OnCompleted(hm, "get");
        } else {
            listener.OnCancelled("get");
        }
    }
}
