package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

/**
 * Toggles the token owner's like on a comment. The server's success and message go to the
 * listener; OnCancelled when no answer came.
 */
public class LikeTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapListener listener;
    private String comment_id;
    private String token;

    public LikeTask(HashMapListener listener, Activity parentActivity, String comment_id, String token, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.comment_id = comment_id;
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
        return PicoApi.post(url, token, "comment_id=" + comment_id);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        if (hm != null) {
            listener.OnCompleted(hm);
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }
        super.onPostExecute(response);
    }
}
