/*
 * Shows the signed-in user's saved news and opens the detail screen for a tapped item. onCreate
 * looks for a stored "token" preference. If it finds one, it starts the favourites download right
 * away. If not, it shows a dialog that can't be dismissed, offering Login or closing the screen,
 * and onRestart then loads the list once a token exists. This activity is handed to both download
 * tasks, so it receives the list rows and, after a tap, the single detail map. It turns the rows
 * into News items for a FavoriteAdapter, and turns the detail map into extras for
 * NewsDetailActivity.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Adapter.FavoriteAdapter;
import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.Task.DownloadFavoriteTask;
import it.soldenex.appsgratis.Task.DownloadNewsDetailTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoriteActivity extends AppCompatActivity implements FeedReaderListenerArrayList, HashMapTagListener{

    /**
     * Stays null until a non-empty favourites result arrives; onRestart reads that null as "list
     * not loaded yet".
     */
    private ListView favoriteLv;
    /**
     * Hidden at start and made visible only when the favourites result has no rows.
     */
    private TextView favoriteTxt;
    /**
     * Set once in onCreate before any other method reads it; holds the language choice and the
     * login "token".
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        favoriteTxt = findViewById(R.id.favoriteTxt);
        favoriteTxt.setVisibility(View.GONE);

        String title = "";
        String message = "";
        String cancel = "";

        // Only "en" and "fr" get their own texts. Any other stored value, or none, falls back to the
        // Italian texts, but the Cancel label stays in English.
        if (preferences.getString("language_selected", "it") != null) {
            if (preferences.getString("language_selected", "it").equalsIgnoreCase("en")) {
                title = "Attention";
                message = "You must be logged in to view your favorites";
                cancel = "Cancel";
            }else if (preferences.getString("language_selected", "it").equalsIgnoreCase("fr")) {

                title = "Attention";
                message = "Vous devez être connecté pour voir les actualités enregistrées dans vos favoris";
                cancel = "Annuller";

            }else {
                title = "Attenzione";
                message = "Devi essere loggato per poter accedere a questa sezione";
                cancel = "Cancel";
            }
        }

        // The token decides the path: present means the list is requested now, absent means the
        // login dialog.
        if (preferences.getString("token", null) != null) {


            downloadFavoriteList();

        }else {

            // Not cancelable, so back or an outside tap can't dismiss it; the user must pick Login
            // or the cancel button. The "Login" label is the same in every language.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This activity is not finished here, so coming back from login
                            // triggers onRestart, which loads the list.
                            Intent intent = new Intent(FavoriteActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without a token the screen has nothing to show, so cancel closes it.
                            finish();
                        }
                    })
                    .setIcon(R.drawable.logo)
                    .show();
        }

        ImageView back = findViewById(R.id.backImage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Back from the LoginActivity that the dialog opened: with the token stored there, the
     * favourites load now. A list already shown stays as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (favoriteLv == null && preferences.getString("token", null) != null) {
            downloadFavoriteList();
        }
    }

    /**
     * Joins the App instance's url field with "/news" and sends the stored token; this activity is
     * passed in as listener, and the rows come back in OnCompleted(ArrayList, String). Both
     * callers check the token is non-null first.
     */
    public void downloadFavoriteList() {

        String token = preferences.getString("token", null);
        String url = ((App) getApplicationContext()).url + "/news";
        new DownloadFavoriteTask(this, this, token, url).execute();

    }

    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result, String tag) {

        System.out.println("RESULT FAVORITE " + result);

        ArrayList<News> newsArrayList = new ArrayList<>();

        // With no rows, no adapter is set and favoriteLv stays null, so returning to this screen
        // later requests the list again.
        if (result.size() == 0) {

            // Vuol dire che non ha news nei preferiti
            favoriteTxt.setVisibility(View.VISIBLE);

        }else {

            // Each row map becomes one News; a key missing from a row leaves that field null.
            for (int i=0; i<result.size(); i++) {

                String image = result.get(i).get("image");
                String newsId = result.get(i).get("id");
                String title = result.get(i).get("titolo");
                String categoryTitle = result.get(i).get("cat_titolo");
                String date = result.get(i).get("data");
                String color = result.get(i).get("cat_colore");
                String sponsor = result.get(i).get("sponsor");
                String isPoll = result.get(i).get("is_sondaggio");
                String video = result.get(i).get("video");
                String slideshow = result.get(i).get("slideshow");

                // The constructor takes slideshow before video, the reverse of the order they are
                // read above.
                News news = new News(newsId, image, title, categoryTitle, date, color, sponsor, isPoll, slideshow, video);
                newsArrayList.add(news);

            }

            favoriteLv = findViewById(R.id.favoriteLv);
            FavoriteAdapter favoriteAdapter = new FavoriteAdapter(this, newsArrayList, this);
            favoriteLv.setAdapter(favoriteAdapter);

            favoriteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    System.out.println("Cliccata news in posizione " + i);

                    // The tapped position indexes newsArrayList directly, which relies on the
                    // adapter showing items in that list's order.
                    String newsId = newsArrayList.get(i).getId();
                    String url = ((App) getApplicationContext()).url + "/news";
                    // The detail uses the same "/news" endpoint plus the news id, and arrives in
                    // OnCompleted(HashMap, String).
                    new DownloadNewsDetailTask(FavoriteActivity.this, FavoriteActivity.this, newsId, url).execute();

                }
            });
        }
    }

    /**
     * A cancelled download leaves the screen as it is; there is no loading state to reset.
     */
    @Override
    public void OnCancelled(String tag) {

    }

    // Quando si attiva questo metodo vuol dire che è stata scaricata la news cliccata e si potrà visualizzare nell'activity di dettaglio
    @Override
    public void OnCompleted(HashMap<String, String> result, String tag) {

        System.out.println("RESULT " + result.toString());

        // Detail keys differ from the list rows: "news_id" rather than "id", "timestamp" rather
        // than "data", "sondaggio" rather than "is_sondaggio".
        String newsId = result.get("news_id");
        String image = result.get("image");
        String title = result.get("titolo");
        String categoryTitle = result.get("cat_titolo");
        String date = result.get("timestamp");
        String content = result.get("contenuto");
        String staticComments = result.get("static_commenti");
        String categoryColor = result.get("cat_colore");
        String extLinkFlag = result.get("ext_link_flag");
        String extText = result.get("ext_text");
        String extLink = result.get("ext_link");
        String gallery = result.get("gallery");
        String sponsor = result.get("sponsor");
        String appIcon = result.get("app_icon");
        String appUrl = result.get("app_url");
        String appPrice = result.get("app_price");
        String appName = result.get("app_name");
        String share = result.get("share");
        String slideShow = result.get("slideshow");
        String video = result.get("video");
        String isPoll = result.get("sondaggio");
        String isFavorite = result.get("is_favorite");

        // Only the title arrives Base64-encoded; every other field is passed on as received.
        String title_decoded = decodeBase64(title);

        // Html.fromHtml parses the markup and toString keeps only the text, so tags and styling
        // are dropped.
        String contenuto_decoded = Html.fromHtml(content).toString();

        Intent newsDetailIntent = new Intent(this, NewsDetailActivity.class);
        // Extra keys repeat the server's keys, except the decoded title, which is sent as "title".
        newsDetailIntent.putExtra("title", title_decoded);
        newsDetailIntent.putExtra("cat_titolo", categoryTitle);
        newsDetailIntent.putExtra("timestamp", date);
        newsDetailIntent.putExtra("contenuto", contenuto_decoded);
        newsDetailIntent.putExtra("image", image);
        newsDetailIntent.putExtra("static_commenti", staticComments);

        newsDetailIntent.putExtra("cat_colore", categoryColor);
        newsDetailIntent.putExtra("ext_link_flag", extLinkFlag);
        newsDetailIntent.putExtra("ext_text", extText);
        newsDetailIntent.putExtra("ext_link", extLink);
        newsDetailIntent.putExtra("gallery", gallery);
        newsDetailIntent.putExtra("sponsor", sponsor);
        newsDetailIntent.putExtra("app_icon", appIcon);
        newsDetailIntent.putExtra("app_url", appUrl);
        newsDetailIntent.putExtra("app_price", appPrice);
        newsDetailIntent.putExtra("app_name", appName);
        newsDetailIntent.putExtra("share", share);
        newsDetailIntent.putExtra("slideshow", slideShow);
        newsDetailIntent.putExtra("video", video);
        newsDetailIntent.putExtra("sondaggio", isPoll);

        newsDetailIntent.putExtra("is_favorite", isFavorite);

        newsDetailIntent.putExtra("news_id", newsId);

        startActivity(newsDetailIntent);

    }

    /**
     * Needs a non-null input, since getBytes is called on it. Base64.decode throws
     * IllegalArgumentException on malformed input. The catch only applies if UTF-8 were
     * unsupported, and then the result is an empty string.
     */
    private String decodeBase64(String coded){
        byte[] valueDecoded= new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException  ignored) {}
        return new String(valueDecoded);
    }
}
