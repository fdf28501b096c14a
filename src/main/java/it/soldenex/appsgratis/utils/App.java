package it.soldenex.appsgratis.utils;

import android.app.Application;

import it.soldenex.appsgratis.R;

/**
 * Application object shared by every screen and task: the backend address, paging totals and the
 * counters that space out the interstitial ads.
 */
public class App extends Application {

    /**
     * Base address of the backend, read from the string resource "url". Paths such as "/news" are
     * appended to it.
     */
    public String url;
    /**
     * Fixed prefix put before the mail in the user names of registration, recovery and login.
     */
    public String app_name = "ag_";
    public int pagine_totali;
    public int pagine_totali_chatbox;
    public String online_users;
    /**
     * Both stay 3 until the adv result sets them.
     */
    public int admob_interstitial_news = 3;
    public int facebook_intersitial_comments = 3;
    public int comments_opened = 0;
    public int news_opened = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        url = getString(R.string.url);
    }
}
