package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Edits (text is the new Base64 text) or deletes one of the user's comments, as url says. The
 * listener always gets a map with success and message, tagged as the caller asked: success "0"
 * when no answer came.
 */
public class DeleteUpdateCommentTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String comment_id;
    private String text;
    private String news_id;
    private String token;
    private String tag;

    public DeleteUpdateCommentTask(HashMapTagListener listener, Activity parentActivity, String comment_id, String text, String news_id, String url, String token, String tag) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.comment_id = comment_id;
        this.text = text;
        this.news_id = news_id;
        this.url = url;
        this.token = token;
        this.tag = tag;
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
        return PicoApi.post(url, token, "comment_id=" + comment_id + "&contenuto=" + text + "&news_id=" + news_id);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        listener.OnCompleted(hm != null ? hm : PicoApi.networkError(), tag);
        super.onPostExecute(response);
    }
}
