package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads one page of news of a category ("0" for all) and hands the rows to the listener
 * tagged "list". The page total of the answer goes to App.pagine_totali.
 */
public class DownloadNewsHomeTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;

    /**
     * dialog says whether a progress dialog covers the screen while the page loads.
     */
    public DownloadNewsHomeTask(FeedReaderListenerArrayList listener, Activity parentActivity, String cat_id, String url, int page, boolean dialog) {
        super(parentActivity, url, null, "cat_id=" + cat_id + "&pagina=" + page + "&lang=" + language(parentActivity), dialog ? "Loading..." : null);
        this.listener = listener;
    }

    /**
     * The language codes of the slider request: "en" gives "US", "fr" "FR", any other stored value
     * "IT", nothing stored an empty value.
     */
    private static String language(Activity parentActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parentActivity);
        String language = preferences.getString("language_selected", null);
        if (language == null) {
            return "";
        }
        return language.equalsIgnoreCase("en") ? "US" : language.equalsIgnoreCase("fr") ? "FR" : "IT";
    }

    @Override
    void onAnswer(String response) {
        try {
            if (response != null) {
                JSONObject paging = new JSONObject(response).getJSONObject("paging");
                ((App) parentActivity.getApplicationContext()).pagine_totali = paging.getInt("pagine_totali");
            }
        } catch (JSONException e) {
            // no page total: App.pagine_totali keeps its value
        }
        listener.OnCompleted(rows(response, NEWS_KEYS), "list");
    }
}
