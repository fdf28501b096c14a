package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.util.HashMap;

/**
 * First step of the password recovery: asks the server to mail a code to the account named mail.
 * The server's success and message go to the listener tagged "code"; OnCancelled when no answer
 * came.
 */
public class RequestCodeTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerHashMap listener;
    private String mail;

    public RequestCodeTask(FeedReaderListenerHashMap listener, Activity parentActivity, String mail, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.mail = mail;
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
        return PicoApi.post(url, null, "picocms_passrecovery_submit=1&picocms_passrecovery_user=" + mail);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        if (hm != null) {
            listener.OnCompleted(hm, "code");
        } else {
            listener.OnCancelled("code");
        }
        super.onPostExecute(response);
    }
}
