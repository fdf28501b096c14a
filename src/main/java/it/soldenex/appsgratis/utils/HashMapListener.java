package it.soldenex.appsgratis.utils;

import java.util.HashMap;

/**
 * Receives the answer of a task as one string map, without a tag.
 */
public interface HashMapListener {

    void OnCompleted(HashMap<String, String> result);

    void OnCancelled(String error);
}
