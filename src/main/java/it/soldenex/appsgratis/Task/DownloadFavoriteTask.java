package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the news the user marked as favourite and hands them to the listener tagged
 * "favorite". Each row carries its date under "data", where FavoriteActivity reads it.
 */
public class DownloadFavoriteTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String token;

    public DownloadFavoriteTask(FeedReaderListenerArrayList listener, Activity parentActivity, String token, String url) {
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
        return PicoApi.post(url, token, "preferiti=1");
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();
        ArrayList<HashMap<String, String>> dataMap = PicoApi.rows(response, PicoApi.NEWS_KEYS);
        for (HashMap<String, String> map : dataMap) {
            map.put("data", map.remove("timestamp"));
        }
        listener.OnCompleted(dataMap, "favorite");
        super.onPostExecute(response);
    }
}
