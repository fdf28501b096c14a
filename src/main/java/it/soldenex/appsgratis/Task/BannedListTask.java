package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the users the token's owner has banned (id, name, image) and hands them to the
 * listener tagged "banned".
 */
public class BannedListTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String token;

    public BannedListTask(FeedReaderListenerArrayList listener, Activity parentActivity, String token, String url) {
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
        listener.OnCompleted(PicoApi.rows(response, "id", "name", "image"), "banned");
        super.onPostExecute(response);
    }
}
