package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the categories (id, titolo, image) and hands them to the listener tagged "category".
 */
public class DownloadCategoryTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;

    public DownloadCategoryTask(FeedReaderListenerArrayList listener, Activity parentActivity, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        return PicoApi.post(url, null, "device=android_phone");
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();
        listener.OnCompleted(PicoApi.rows(response, "id", "titolo", "image"), "category");
        super.onPostExecute(response);
    }
}
