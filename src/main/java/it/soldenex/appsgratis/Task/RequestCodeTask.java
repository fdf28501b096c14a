package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.util.HashMap;

/**
 * First step of the password recovery: asks the server to mail a code to the account named mail.
 * The server's success and message go to the listener tagged "code"; OnCancelled when no answer
 * came.
 */
public class RequestCodeTask extends PicoApiTask {

    private FeedReaderListenerHashMap listener;

    public RequestCodeTask(FeedReaderListenerHashMap listener, Activity parentActivity, String mail, String url) {
        super(parentActivity, url, null, "picocms_passrecovery_submit=1&picocms_passrecovery_user=" + mail, "Caricamento...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        if (hm != null) {
            listener.OnCompleted(hm, "code");
        } else {
            listener.OnCancelled("code");
        }
    }
}
