package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads the news the user marked as favourite and hands them to the listener tagged
 * "favorite". Each row carries its date under "data", where FavoriteActivity reads it.
 */
public class DownloadFavoriteTask extends PicoApiTask {

    private FeedReaderListenerArrayList listener;

    public DownloadFavoriteTask(FeedReaderListenerArrayList listener, Activity parentActivity, String token, String url) {
        super(parentActivity, url, token, "preferiti=1", "Attendi...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        ArrayList<HashMap<String, String>> dataMap = rows(response, NEWS_KEYS);
        for (HashMap<String, String> map : dataMap) {
            map.put("data", map.remove("timestamp"));
        }
        listener.OnCompleted(dataMap, "favorite");
    }
}
