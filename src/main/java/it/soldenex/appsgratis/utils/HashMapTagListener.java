package it.soldenex.appsgratis.utils;

import java.util.HashMap;

/**
 * Receives the answer of a task as one string map, with the tag of the request.
 */
public interface HashMapTagListener {

    void OnCompleted(HashMap<String, String> result, String tag);

    void OnCancelled(String tag);
}
