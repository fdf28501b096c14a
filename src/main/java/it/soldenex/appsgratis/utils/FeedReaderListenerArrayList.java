package it.soldenex.appsgratis.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the rows of a list task, one string map per row, with the tag of the request.
 */
public interface FeedReaderListenerArrayList {

    void OnCompleted(ArrayList<HashMap<String, String>> result, String tag);

    void OnCancelled(String tag);
}
