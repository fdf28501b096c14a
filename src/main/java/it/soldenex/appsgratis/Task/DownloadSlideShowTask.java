package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

/**
 * Downloads the images (image, note) of a news item's gallery or slideshow and hands them to the
 * listener with the tag given by the caller.
 */
public class DownloadSlideShowTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String news_id;
    private String tag;

    public DownloadSlideShowTask(FeedReaderListenerArrayList listener, Activity parentActivity, String url, String news_id, String tag) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.url = url;
        this.news_id = news_id;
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
        return PicoApi.post(url, null, "news_id=" + news_id);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();
        listener.OnCompleted(PicoApi.rows(response, "image", "note"), tag);
        super.onPostExecute(response);
    }
}
