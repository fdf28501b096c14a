/*
 * Builds the detail screen from Intent extras: texts, category colour, date, image, and string
 * flags ("1" means on) that show or hide each optional part. Three tasks report back to this
 * activity. DownloadSlideShowTask answers through the list OnCompleted with tag "slideshow",
 * GetChatBoxMessages through the same method, and AddToFavoriteTask through the map OnCompleted.
 * is_favorite starts from the extra and flips only when the server confirms a change. Every
 * opening also advances the interstitial counter kept on App.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import it.soldenex.appsgratis.Adapter.ChatBoxAdapter;
import it.soldenex.appsgratis.Adapter.SlideShowImagesAdapter;
import it.soldenex.appsgratis.Model.Comment;
import it.soldenex.appsgratis.Model.SlideShowImage;
import it.soldenex.appsgratis.Model.TaboolaNews;
import it.soldenex.appsgratis.Task.AddToFavoriteTask;
import it.soldenex.appsgratis.Task.DownloadSlideShowTask;
import it.soldenex.appsgratis.Task.GetChatBoxMessages;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Shows one news item from the extras its callers put (title already decoded, content as plain
 * text) and the parts its flags turn on: video, slideshow, gallery, external link, sponsored app
 * and share. Below it are the comments button and the chat box of the item.
 */
public class NewsDetailActivity extends AppCompatActivity implements FeedReaderListenerHashMap, FeedReaderListenerArrayList {

    /**
     * Ad unit used by loadAdmobInterstitial.
     */
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    SharedPreferences preferences;
    private String news_id;
    /**
     * "1" means favourite and any other value means not. It drives both the star and the tipo sent
     * to the server.
     */
    private String is_favorite;
    private ImageView favoriteImage;
    /**
     * Held in a field so the load listener can show this same ad.
     */
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final Intent intent = getIntent();
        news_id = intent.getStringExtra("news_id");
        is_favorite = intent.getStringExtra("is_favorite");

        // The interstitial shows on every Nth opening, N being admob_interstitial_news, as the
        // comments screen does with its own counter.
        App app = (App) getApplicationContext();
        app.news_opened = app.news_opened + 1;
        // With admob_interstitial_news 3, openings 1 and 2 only count. Opening 3 resets the
        // counter to 0 and loads the ad, and opening 6 loads the next one. The counter lives on
        // App, so it carries over between openings while the process runs.
        if (app.news_opened == app.admob_interstitial_news) {
            app.news_opened = 0;
            loadAdmobInterstitial();
        }

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.titleTxt)).setText(intent.getStringExtra("title"));
        TextView categoryTxt = findViewById(R.id.categoryTxt);
        categoryTxt.setText(intent.getStringExtra("cat_titolo"));
        // cat_colore must be a hex colour without the "#", such as "FF0000", or parseColor throws.
        categoryTxt.setTextColor(Color.parseColor("#" + intent.getStringExtra("cat_colore")));
        // Unix seconds, formatted as the news list does.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        // timestamp must be a decimal count of seconds. Multiplying by 1000 gives the milliseconds
        // Calendar takes, and the long literal keeps the product from overflowing int.
        cal.setTimeInMillis(Long.parseLong(intent.getStringExtra("timestamp")) * 1000L);
        ((TextView) findViewById(R.id.dateTxt)).setText(DateFormat.format("dd/MM/yyyy HH:mm", cal).toString());
        ((TextView) findViewById(R.id.contentTxt)).setText(intent.getStringExtra("contenuto"));
        Picasso.with(this).load(intent.getStringExtra("image")).into((ImageView) findViewById(R.id.newsImage));

        favoriteImage = findViewById(R.id.favoriteImage);
        // Any value other than "1", including a missing extra, shows the star unselected.
        favoriteImage.setSelected("1".equals(is_favorite));
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });

        Button commentsBtn = findViewById(R.id.commentsBtn);
        // The label is the ready-made text from the static_commenti extra.
        commentsBtn.setText(intent.getStringExtra("static_commenti"));
        commentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent commentsIntent = new Intent(NewsDetailActivity.this, CommentsActivity.class);
                commentsIntent.putExtra("news_id", news_id);
                startActivity(commentsIntent);
            }
        });

        Button galleryBtn = findViewById(R.id.galleryBtn);
        galleryBtn.setVisibility("1".equals(intent.getStringExtra("gallery")) ? View.VISIBLE : View.GONE);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(NewsDetailActivity.this, GalleryActivity.class);
                galleryIntent.putExtra("news_id", news_id);
                startActivity(galleryIntent);
            }
        });

        String url = app.url;
        // Only with slideshow "1" is the pager filled, once the task answers; otherwise it is
        // hidden.
        if ("1".equals(intent.getStringExtra("slideshow"))) {
            new DownloadSlideShowTask(this, this, url + "/gallery", news_id, "slideshow").execute();
        } else {
            findViewById(R.id.slideshowPager).setVisibility(View.GONE);
        }

        Button shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setVisibility("1".equals(intent.getStringExtra("share")) ? View.VISIBLE : View.GONE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // Shares only the title, as plain text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("title"));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // The external link button shows only with ext_link_flag "1". Its label is set from
        // ext_text right after, whether or not the button is shown.
        setupLinkButton(R.id.extLinkBtn, "1".equals(intent.getStringExtra("ext_link_flag")), intent.getStringExtra("ext_link"));
        ((Button) findViewById(R.id.extLinkBtn)).setText(intent.getStringExtra("ext_text"));

        // A sponsored item shows the app it promotes, with a button to its page.
        boolean sponsor = "1".equals(intent.getStringExtra("sponsor"));
        findViewById(R.id.sponsorLayout).setVisibility(sponsor ? View.VISIBLE : View.GONE);
        if (sponsor) {
            Picasso.with(this).load(intent.getStringExtra("app_icon")).into((ImageView) findViewById(R.id.appIconIv));
            ((TextView) findViewById(R.id.appNameTxt)).setText(intent.getStringExtra("app_name"));
            ((TextView) findViewById(R.id.appPriceTxt)).setText(intent.getStringExtra("app_price"));
            setupLinkButton(R.id.appBtn, true, intent.getStringExtra("app_url"));
        }

        // "0" means no video; any other value is its address.
        String video = intent.getStringExtra("video");
        // A null or "0" video hides the button, so a shown video button always has an address.
        setupLinkButton(R.id.videoBtn, video != null && !video.equals("0"), video);

        String firebase_token = preferences.getString("firebase_token", null);
        // Loads the chat box of this item with the stored login and push tokens, either of which
        // may be null. The answer arrives in the list OnCompleted.
        new GetChatBoxMessages(this, this, news_id, "0", preferences.getString("token", null), url + "/chatbox", "1", firebase_token).execute();
    }

    /**
     * Shows the button when visible is true, and makes it open link.
     */
    private void setupLinkButton(int buttonId, boolean visible, final String link) {
        // link is parsed only on tap, so a hidden button with a null link never reaches Uri.parse.
        Button button = findViewById(buttonId);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }

    /**
     * Adds the item to the user's favourites, or removes it when it is one. Without a token the
     * user is asked to log in.
     */
    private void toggleFavorite() {
        String token = preferences.getString("token", null);
        // Without a stored token no request is sent, and the dialog offers the login screen or
        // cancel.
        if (token == null) {
            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage("Devi essere loggato per poter aggiungere una news ai preferiti")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(NewsDetailActivity.this, LoginActivity.class));
                        }
                    })
                    .setNegativeButton("Annulla", null)
                    .setIcon(R.drawable.logo_black)
                    .show();
        } else {
            // tipo "0" asks to remove the current favourite and "1" asks to add it. is_favorite
            // itself waits for the answer.
            String tipo = "1".equals(is_favorite) ? "0" : "1";
            String url = ((App) getApplicationContext()).url + "/favorite";
            new AddToFavoriteTask(this, this, news_id, tipo, token, url).execute();
        }
    }

    private void loadAdmobInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows as soon as the ad has loaded.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The favourite answer: on success the star changes state, otherwise the server's message
     * shows. AddToFavoriteTask hands on null when no answer came.
     */
    @Override
    public void OnCompleted(HashMap<String, String> result, String tag) {
        // With no answer, the star keeps its state and nothing is shown.
        if (result == null) {
            return;
        }
        if ("1".equals(result.get("success"))) {
            // Flips the same way tipo was chosen, so after success the star matches what was sent.
            is_favorite = "1".equals(is_favorite) ? "0" : "1";
            favoriteImage.setSelected("1".equals(is_favorite));
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Attenzione")
                    .setMessage(result.get("message"))
                    .setPositiveButton("Ok", null)
                    .setIcon(R.drawable.logo_black)
                    .show();
        }
    }

    /**
     * Slideshow images (tag "slideshow"), with a Taboola slot after every taboola_slide images,
     * or the chat box messages.
     */
    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result, String tag) {
        if (tag.equalsIgnoreCase("slideshow")) {
            // The preference must be a decimal integer string. When it is missing it reads "0",
            // which adds no Taboola slot.
            int taboola_slide = Integer.parseInt(preferences.getString("taboola_slide", "0"));
            ArrayList<Object> slides = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                slides.add(new SlideShowImage(result.get(i).get("image"), result.get(i).get("note")));
                // With taboola_slide 3 and 7 images, slots follow images 3 and 6, giving 9 pages.
                if (taboola_slide > 0 && (i + 1) % taboola_slide == 0) {
                    slides.add(new TaboolaNews());
                }
            }
            ((ViewPager) findViewById(R.id.slideshowPager)).setAdapter(new SlideShowImagesAdapter(this, slides));
        } else {
            ArrayList<Comment> messages = new ArrayList<>();
            for (HashMap<String, String> row : result) {
                // Message text arrives Base64-encoded and is decoded into a String with the
                // platform's default charset.
                String text = new String(Base64.decode(row.get("contenuto"), Base64.DEFAULT));
                messages.add(new Comment(row.get("id"), row.get("autore_name"), row.get("profilo"), text, row.get("date"), row.get("autore_id"),
                        row.get("like_status"), row.get("count_like"), row.get("risposta"), row.get("count_risp"), row.get("owner"),
                        row.get("autore_level"), row.get("data_short")));
            }
            ((TextView) findViewById(R.id.onlineUsersTxt)).setText("Online: " + ((App) getApplicationContext()).online_users);
            ((ListView) findViewById(R.id.chatBoxListView)).setAdapter(new ChatBoxAdapter(this, messages, this));
        }
    }

    /**
     * Cancelled downloads leave the screen as it is.
     */
    @Override
    public void OnCancelled(String tag) {
    }
}
