package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.util.HashMap;

/**
 * Reports a comment or a user, or bans ("1") or lifts the ban of ("0") a user, as url says. The
 * listener always gets a map with success and message, tagged as the caller asked: success "0"
 * when no answer came.
 */
public class SegnalaTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapTagListener listener;
    private String comment_id;
    private String testo;
    private String user_id;
    private String ban;
    private String token;
    private String tag;

    public SegnalaTask(HashMapTagListener listener, Activity parentActivity, String comment_id, String testo, String user_id, String ban, String url, String token, String tag) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.comment_id = comment_id;
        this.testo = testo;
        this.user_id = user_id;
        this.ban = ban;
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
        return PicoApi.post(url, token, "comment_id=" + comment_id + "&testo=" + testo + "&user_id=" + user_id + "&ban=" + ban);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        listener.OnCompleted(hm != null ? hm : PicoApi.networkError(), tag);
        super.onPostExecute(response);
    }
}
