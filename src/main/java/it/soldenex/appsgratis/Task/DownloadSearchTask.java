package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Asks for the news that hold the typed text and hands the rows to the listener tagged "search".
 */
public class DownloadSearchTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String textToSearch;

    public DownloadSearchTask(FeedReaderListenerArrayList listener, Activity parentActivity, String textToSearch, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.textToSearch = textToSearch;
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
        return PicoApi.post(url, null, "text=" + textToSearch);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();
        listener.OnCompleted(PicoApi.rows(response, PicoApi.NEWS_KEYS), "search");
        super.onPostExecute(response);
    }
}
