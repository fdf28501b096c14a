package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Uploads a new profile picture, a Base64 JPEG. The listener gets logged_in, success, message and
 * the picture's new URL under "image", tagged "send"; OnCancelled when no answer came.
 */
public class SendProfileImageTask extends PicoApiTask {

    private HashMapTagListener listener;

    public SendProfileImageTask(HashMapTagListener listener, Activity parentActivity, String image, String token, String url) {
        super(parentActivity, url, token, "image=" + image, "Caricamento...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = GetProfileInfo.profile(response);
        if (hm != null) {
            listener.OnCompleted(hm, "send");
        } else {
            listener.OnCancelled("send");
        }
    }
}
