package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one page of news of a category ("0" for all) and hands the rows to the listener
 * tagged "list". The page total of the answer goes to App.pagine_totali.
 */
public class DownloadNewsHomeTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String cat_id;
    private int page;
    private boolean dialog;
    SharedPreferences preferences;

    /**
     * dialog says whether a progress dialog covers the screen while the page loads.
     */
    public DownloadNewsHomeTask(FeedReaderListenerArrayList listener, Activity parentActivity, String cat_id, String url, int page, boolean dialog) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.cat_id = cat_id;
        this.url = url;
        this.page = page;
        this.dialog = dialog;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog) {
            progressDialog = new ProgressDialog(this.parentActivity);
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String language = "";
        preferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        // The same language codes as the slider request: "en" gives "US", "fr" gives "FR", any
        // other stored value "IT", nothing stored an empty "lang=".
        if (preferences.getString("language_selected", null) != null) {
            language = preferences.getString("language_selected", null).equalsIgnoreCase("en") ? "US" :
                    preferences.getString("language_selected", null).equalsIgnoreCase("fr") ? "FR" : "IT";
        }
        return PicoApi.post(url, null, "cat_id=" + cat_id + "&pagina=" + page + "&lang=" + language);
    }

    @Override
    protected void onPostExecute(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        try {
            if (response != null) {
                JSONObject paging = new JSONObject(response).getJSONObject("paging");
                ((App) parentActivity.getApplicationContext()).pagine_totali = paging.getInt("pagine_totali");
            }
        } catch (JSONException e) {
            // no page total: App.pagine_totali keeps its value
        }

        listener.OnCompleted(PicoApi.rows(response, PicoApi.NEWS_KEYS), "list");

        super.onPostExecute(response);
    }
}
