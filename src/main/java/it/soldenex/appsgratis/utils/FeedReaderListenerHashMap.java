package it.soldenex.appsgratis.utils;

/**
 * The same callbacks as HashMapTagListener, under the name some tasks and screens use.
 */
public interface FeedReaderListenerHashMap extends HashMapTagListener {
}
