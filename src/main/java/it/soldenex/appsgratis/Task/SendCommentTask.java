package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Sends a comment, Base64 text, on a news item; answerTo is "0" for a top-level comment, else the
 * id of the comment it replies to. The server's success and message go to the listener tagged
 * "invio commento"; OnCancelled when no answer came.
 */
public class SendCommentTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String news_id;
    private String text;
    private String answerTo;
    private String token;

    public SendCommentTask(HashMapTagListener listener, Activity parentActivity, String news_id, String text, String answerTo, String token, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.news_id = news_id;
        this.text = text;
        this.answerTo = answerTo;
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
        return PicoApi.post(url, token, "news_id=" + news_id + "&contenuto=" + text + "&risposta=" + answerTo);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        if (hm != null) {
            listener.OnCompleted(hm, "invio commento");
        } else {
            listener.OnCancelled("invio commento");
        }
        super.onPostExecute(response);
    }
}
