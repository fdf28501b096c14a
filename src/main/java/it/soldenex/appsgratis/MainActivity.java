/*
 * Runs the home screen of a news reader: it shows a paged news list with a sliding header, a
 * category filter and a side menu, and it mixes native ads into the list. If no language has been
 * saved yet, onCreate sends the user to LanguageActivity and stops; otherwise it starts background
 * tasks for ad settings, the first news page, the slider and the categories, plus a news detail
 * when opened from a push. Each task reports back through one of the two OnCompleted callbacks,
 * and a type string picks the branch that builds the list, the slider, the category panel or the
 * detail screen. The "adv" result decides whether Facebook native ads are requested. After three
 * Facebook results, successful or failed, AdMob ads are requested, and both kinds are inserted
 * into newsArrayList every ad_interval rows. The fields page_count, reset, cat_id and
 * downloadCompleted are shared by the scroll listener, the category list and onResume, which
 * reloads page 1 when the minute of the hour has changed.
 */
package it.soldenex.appsgratis;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taboola.android.Taboola;

import it.soldenex.appsgratis.Adapter.AdapterViewPager;
import it.soldenex.appsgratis.Adapter.CategoryListViewNewsAdapter;
import it.soldenex.appsgratis.Adapter.ListViewNewsAdapter;
import it.soldenex.appsgratis.Model.Category;
import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.Model.TaboolaNews;
import it.soldenex.appsgratis.Task.AdvTask;
import it.soldenex.appsgratis.Task.DownloadCategoryTask;
import it.soldenex.appsgratis.Task.DownloadNewsDetailTask;
import it.soldenex.appsgratis.Task.DownloadNewsHomeTask;
import it.soldenex.appsgratis.Task.DownloadSliderHomeTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements FeedReaderListenerArrayList,HashMapTagListener {

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/4177191030";
    /**
     * AdMob native ad unit that loadAdmobAds passes to the AdLoader builder.
     */
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";
    /**
     * Holds the loader built by the most recent loadAdmobAds call, replacing any earlier one.
     */
    private AdLoader adLoader;

    SharedPreferences preferences;
    /**
     * Editor created once in onCreate and reused for every preference write; each batch of writes
     * ends with apply.
     */
    SharedPreferences.Editor editor;

    private ListView newsListView;
    private ListViewNewsAdapter lvAdapter;
    private RelativeLayout menuLayout;
    /**
     * lastMinute is the minute of the hour (0 to 59) recorded at the last ArrayList callback, and
     * onResume compares the current minute with it.
     */
    int lastMinute, currentMinute;
    private ListView categoryListView;
    private RelativeLayout relativeCategory;
    private RelativeLayout relativeTransparentLayout;
    private RelativeLayout relativeTransparentMenuLayout;
    private ProgressDialog progressDialog;
    private ViewPager viewPager;
    private String homeUrl;
    private String categoryhomeUrl;
    /**
     * One-based page number for the news request; the scroll listener raises it, and both a
     * category pick and an onResume refresh set it back to 1. It also gates native ad loading,
     * which happens only while it is 1.
     */
    private int page_count = 1;
    /**
     * When true, the next "list" result replaces newsArrayList and builds a fresh adapter instead
     * of appending to the current list.
     */
    private boolean reset = false;
    /**
     * Category filter sent with each news request; "0" is used for the first category row and for
     * the initial load.
     */
    private String cat_id = "0";
    boolean listViewAdapterLoaded = false;
    /**
     * newsArrayList holds News rows mixed with inserted NativeAd, UnifiedNativeAd or AdView
     * objects, so readers must check the type; sliderArrayList holds News and possibly TaboolaNews
     * entries.
     */
    private ArrayList<Object> newsArrayList = new ArrayList<>(),sliderArrayList;
    /**
     * True once a list page has been merged; the scroll listener requests another page only while
     * it is true and clears it right away, so scrolling keeps at most one page request pending.
     */
    private Boolean downloadCompleted = false;
    private String taboola_slide;
    private int index_ads = 0;
    private Boolean loaded = false;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private UnifiedNativeAd nativeAd;
    private List<NativeAd> fbNativeAds = new ArrayList<>();
    /**
     * Shared counter of ad results in the current batch, counting successes and Facebook failures;
     * loadNativeAd and loadAdmobAds each set it back to 0.
     */
    private int num_ads_loaded = 0;
    public static final int NUMBER_OF_ADS = 5;
    public static final int ITEMS_PER_AD = 3;
    /**
     * Next insertion position for an ad in newsArrayList; it starts at ad_interval and grows by
     * ad_interval after each inserted ad.
     */
    private int index = 5;
    private Boolean fbBannerLoaded = false;
    private int admob_ads_failed = 0;
    /**
     * Row spacing between ads, taken from the "homefeed" value of the ad settings; it stays 0 if
     * that key is missing.
     */
    private int ad_interval = 0;
    /**
     * Advances the slider; cancelled when the activity is destroyed.
     */
    private Timer swipeTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The editor is fetched once here, so all later writes in this activity go through the
        // same instance.
        editor = preferences.edit();

        FacebookSdk.sdkInitialize(this);

        DriverManager.println("Facebook hash key: ${FacebookSdk.getApplicationSignature(this)}");

        // Without a saved "language_set" value the language picker opens and this activity
        // finishes, so none of the views, listeners or downloads below are set up.
        if(preferences.getString("language_set",null) == null) {
            startActivity(new Intent(MainActivity.this,LanguageActivity.class));
            finish();
        } else {

            Taboola.verifyIntegration(false);

            // Looking up the advertising ID blocks on Google Play services, so it runs on the
            // AsyncTask executor off the main thread; the ID is only printed, and all three
            // exceptions are swallowed.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String id = null;
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                        id = idInfo != null ? idInfo.getId() : null;
                        System.out.println("AD ID "+id);
                    } catch (IOException e) {
                        // Error connecting to Google Play services.
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // Google Play services is not available entirely.
                    } catch (GooglePlayServicesRepairableException e) {

                    }
                }
            });

            String lang = Locale.getDefault().getLanguage();

            System.out.println("LINGUA DEVICE " + lang);

            // Logs a Base64 SHA digest of each signing certificate of this package under the tag
            // "KeyHash:"; if the package or the algorithm is not found, the error is ignored.
            try {
                PackageInfo info = getPackageManager().getPackageInfo("it.soldenex.appsgratis", PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
            } catch (PackageManager.NameNotFoundException e) {

            } catch (NoSuchAlgorithmException e) {

            }

            // A push that opens the app carries "activity" and "id" extras; when "activity" is
            // "image" in any case, the detail of that news id is fetched and the non-"adv" branch
            // of OnCompleted(HashMap) opens NewsDetailActivity.
            String activity = getIntent().getStringExtra("activity");
            String push_news_id = getIntent().getStringExtra("id");
            if(activity != null && activity.equalsIgnoreCase("image")) {
                String push_news_url = ((App) getApplicationContext()).url + "/news";
                // recupero dati notizia push notification
                new DownloadNewsDetailTask(MainActivity.this, this, push_news_id,push_news_url).execute();
            } else {
                System.out.println("NO PUSH O PUSH GENERICO");
            }

            String adv_url = ((App) getApplicationContext()).url + "/adv";
            // The "adv" settings result decides whether Facebook native ads load and how far apart
            // ads are placed in the list.
            new AdvTask(MainActivity.this, this, adv_url).execute();

            // The status bar color can only be set on API 21 and later, so older devices keep the
            // theme's bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            }

            // All four overlay panels start hidden; the menu and filter buttons show them, and the
            // transparent backdrops hide them again.
            relativeCategory = findViewById(R.id.categoryRelativeLayout);
            relativeCategory.setVisibility(View.GONE);

            relativeTransparentLayout = findViewById(R.id.relativeTransparentLayout);
            relativeTransparentLayout.setVisibility(View.GONE);

            relativeTransparentMenuLayout = findViewById(R.id.relativeTransparentMenuLayout);
            relativeTransparentMenuLayout.setVisibility(View.GONE);

            menuLayout = findViewById(R.id.menuLayout);
            menuLayout.setVisibility(View.GONE);

            homeUrl = ((App) getApplicationContext()).url + "/news";
            // The first request uses cat_id "0" and page_count 1, the initial field values.
            downloadNewsList();

            String sliderUrl = ((App) getApplicationContext()).url + "/slide";
            // The slider result is shown as a ListView header with an auto-advancing ViewPager,
            // built in the "slider" branch of OnCompleted.
            new DownloadSliderHomeTask(MainActivity.this, this, sliderUrl).execute();

            categoryhomeUrl = ((App) getApplicationContext()).url + "/category";
            new DownloadCategoryTask(MainActivity.this, this, categoryhomeUrl).execute();

            ImageView menuBtn = findViewById(R.id.menuToolbarIv);

            // Opens the side menu together with its transparent backdrop; tapping the backdrop
            // closes both.
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeTransparentMenuLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                }
            });

            Button settingsBtn = findViewById(R.id.settingsBtn);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    relativeTransparentMenuLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            });

            // Tapping outside the category panel hides the panel and its backdrop without changing
            // the current filter.
            relativeTransparentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeTransparentLayout.setVisibility(View.GONE);
                    relativeCategory.setVisibility(View.GONE);
                }
            });

            relativeTransparentMenuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeTransparentMenuLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                }
            });

            Button filterBtn = findViewById(R.id.filterBtn);
            // Swaps the side menu for the category panel so that only one overlay is visible at a
            // time.
            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relativeCategory.setVisibility(View.VISIBLE);
                    relativeTransparentLayout.setVisibility(View.VISIBLE);
                    relativeTransparentMenuLayout.setVisibility(View.GONE);
                    menuLayout.setVisibility(View.GONE);
                }
            });

            Button favoriteBtn = findViewById(R.id.favoriteBtn);
            favoriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    relativeTransparentMenuLayout.setVisibility(View.GONE);
                    Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(intent);
                }
            });

            Button searchBtn = findViewById(R.id.searchBtn);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    startActivity(intent);
                }
            });

            Button segnalaBtn = findViewById(R.id.segnalaBtn);
            segnalaBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds an email intent to the feedback address and lets the user pick a mail
                    // app; if no app can handle it, a toast is shown instead.
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.setType("message/rfc822");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example"});

                    try {
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(MainActivity.this, "Non hai installato nessun provider mail sul tuo smartphone.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Looks up the same settingsBtn id as settingsBtn above, so both variables refer to
            // the same button.
            Button settingBtn = findViewById(R.id.settingsBtn);

            // Button labels follow "language_selected": "en" gives English, "fr" gives French, and
            // any other value gives Italian; when the key is unset, the labels from the layout
            // stay as they are.
            if(preferences.getString("language_selected",null) != null) {
                if (preferences.getString("language_selected", null).equalsIgnoreCase("en")) {
                    searchBtn.setText("Search");
                    filterBtn.setText("Filter");
                    favoriteBtn.setText("Favorite");
                    segnalaBtn.setText("Report bug");
                    settingBtn.setText("Settings");
                } else if (preferences.getString("language_selected", null).equalsIgnoreCase("fr")) {
                    searchBtn.setText("Rechercher");
                    filterBtn.setText("Filtrer par catégorie");
                    favoriteBtn.setText("Favoris");
                    segnalaBtn.setText("Signaler un bug");
                    settingBtn.setText("Paramètres");
                } else {
                    searchBtn.setText("Cerca");
                    filterBtn.setText("Filtra");
                    favoriteBtn.setText("Preferiti");
                    segnalaBtn.setText("Segnala bug");
                    settingBtn.setText("Impostazioni");
                }
            }
        }

    }

    /**
     * Inserts a new AdView at every third position, and because each insert grows the list that
     * the loop bound reads, the end moves too. With 4 news items it inserts at 0 (size 5), then at
     * 3 (size 6), then at 6 (size 7), and stops at 9.
     */
    private void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= newsArrayList.size(); i += ITEMS_PER_AD) {
            final AdView adView = new AdView(MainActivity.this);
            newsArrayList.add(i,adView);
            System.out.println("AGGIUNGO ITEM POS "+i);
        }
    }

    /**
     * Parses taboola_slide as an int, which throws NumberFormatException if it is null or not
     * numeric, and saves it to preferences. It then inserts one shared TaboolaNews object into the
     * slider, starting at that index and doubling it each time. With "2" and 5 slides it inserts
     * at 2 (size 6) and at 4 (size 7), then stops at 8.
     */
    private void addTaboolaSlide() {
        int taboola_slide_integer = Integer.valueOf(taboola_slide);

        editor.putString("taboola_slide", taboola_slide);
        editor.apply();

        TaboolaNews taboolaNews = new TaboolaNews();

        System.out.println("SIZE "+sliderArrayList.size());

        for(int i = taboola_slide_integer; i < sliderArrayList.size(); i = i+i) {
            System.out.println("TABOOLA SLIDE INDEX "+i);
            sliderArrayList.add(i,taboolaNews);
        }
    }

    public void downloadNewsList() {

        System.out.println("INVOCO LISTA NEWS ");

        // Requests page page_count for category cat_id; the result comes back as type "list" in
        // OnCompleted(ArrayList).
        new DownloadNewsHomeTask(this,this,cat_id,homeUrl,page_count, true).execute();
    }

    @Override
    public void OnCompleted(HashMap<String, String> result, String type) {

        // Two kinds of result arrive here: "adv" carries ad settings, and any other type is a
        // single news detail to open.
        if(type.equalsIgnoreCase("adv")) {

            String admob_interstitial_news = result.get("admob_interstitial_news");
            taboola_slide = result.get("taboola_slide");
            String facebook_interstitial_comments = result.get("facebook_interstitial_comments");
            // Defaults to "1", so native ads are requested unless the server sends
            // google_homefeed_flag with another value.
            String show_native_ads = "1";

            if(result.get("google_homefeed_flag") != null) {
                show_native_ads = result.get("google_homefeed_flag");
            }

            if(result.get("homefeed") != null) {
                // parseInt throws if "homefeed" is not a number; when the key is absent,
                // ad_interval keeps its previous value, which is 0 at first.
                ad_interval = Integer.parseInt(result.get("homefeed"));
            }

            System.out.println("SHOW NATIVE ADS "+show_native_ads);

            System.out.println("PAGE COUNT "+page_count);

            // Three Facebook requests share num_ads_loaded and index, and each call resets both
            // before any answer arrives. With ad_interval 6 and more than 20 news rows, ads go in
            // at 6, 12 and 18 of the growing list; index then reaches 24, and the AdMob fallback
            // continues at 24, 30 and 36.
            if(show_native_ads.equalsIgnoreCase("1") && page_count == 1) {
                loadNativeAd();
                loadNativeAd();
                loadNativeAd();
            }

            // Only when all three values are present are they stored in App and in preferences;
            // otherwise App gets 3 for both interstitial counts, and preferences keep their old
            // values.
            if(admob_interstitial_news != null && facebook_interstitial_comments != null && taboola_slide != null) {

                ((App) getApplicationContext()).admob_interstitial_news = Integer.valueOf(admob_interstitial_news);
                ((App) getApplicationContext()).facebook_intersitial_comments = Integer.valueOf(facebook_interstitial_comments);

                editor.putString("admob_interstitial_count", admob_interstitial_news);
                editor.putString("facebook_interstitial_count", facebook_interstitial_comments);
                editor.putString("taboola_slide", taboola_slide);
                editor.apply();

            } else {
                ((App) getApplicationContext()).admob_interstitial_news = 3;
                ((App) getApplicationContext()).facebook_intersitial_comments = 3;
            }

        } else {

            System.out.println("RESULT " + result.toString());

            // Every field is read by key, and a missing key gives null, which is passed on as a
            // null extra.
            String titolo = result.get("titolo");
            String cat_titolo = result.get("cat_titolo");
            String cat_colore = result.get("cat_colore");
            String timestamp = result.get("timestamp");
            String ext_link_flag = result.get("ext_link_flag");
            String is_favorite = result.get("is_favorite");
            String gallery = result.get("gallery");
            String contenuto = result.get("contenuto");
            String app_price = result.get("app_price");
            String video = result.get("video");
            String image = result.get("image");
            String sondaggio = result.get("sondaggio");
            String ext_text = result.get("ext_text");
            System.out.println("EXT TEXT "+ext_text);
            String ext_link = result.get("ext_link");
            String static_commenti = result.get("static_commenti");
            String share = result.get("share");
            String slideshow = result.get("slideshow");
            String sponsor = result.get("sponsor");
            String app_icon = result.get("app_icon");
            String app_url = result.get("app_url");
            String app_name = result.get("app_name");
            String news_id = result.get("news_id");

            // The title arrives Base64-encoded and is decoded here; the content is HTML, flattened
            // to plain text before it is passed on.
            String titolo_decoded = decodeBase64(titolo);
            String contenuto_decoded_html = Html.fromHtml(contenuto).toString();

            Intent intent = new Intent(MainActivity.this, NewsDetailActivity.class);
            intent.putExtra("title", titolo_decoded);
            intent.putExtra("cat_titolo", cat_titolo);
            intent.putExtra("timestamp", timestamp);
            intent.putExtra("contenuto", contenuto_decoded_html);
            intent.putExtra("image", image);
            intent.putExtra("static_commenti", static_commenti);
            intent.putExtra("cat_colore", cat_colore);
            intent.putExtra("ext_link_flag", ext_link_flag);
            intent.putExtra("ext_text", ext_text);
            intent.putExtra("ext_link", ext_link);
            intent.putExtra("gallery", gallery);

            intent.putExtra("sponsor", sponsor);
            intent.putExtra("app_icon", app_icon);
            intent.putExtra("app_url", app_url);
            intent.putExtra("app_price", app_price);
            intent.putExtra("app_name", app_name);

            intent.putExtra("share", share);
            intent.putExtra("slideshow", slideshow);
            intent.putExtra("video", video);
            intent.putExtra("sondaggio", sondaggio);

            System.out.println("IS FAVORITE SEND " + is_favorite);
            intent.putExtra("is_favorite", is_favorite);
            intent.putExtra("news_id", news_id);
            startActivity(intent);
            // Replaces the default activity transition with a fade.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Turns the input into UTF-8 bytes, decodes them as Base64 and builds a String with the
     * platform default charset. A null input throws NullPointerException, malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, and the UTF-8 exception branch leaves the
     * empty array, giving "".
     */
    private String decodeBase64(String titolo_base) {
        byte[] data = new byte[0];
        try {
            data = Base64.decode(titolo_base.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {

        }
        return new String(data);
    }

    @Override
    public void OnCompleted(ArrayList<HashMap<String, String>> result,String type) {

        // The minute is recorded for every result type handled here, including slider and category
        // results.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        lastMinute = c.get(Calendar.MINUTE);

        if(type.equalsIgnoreCase("list")) {

            // On reset a new list replaces the old one, and because the adapter condition below
            // fails when reset is true, a fresh adapter is built around the new list.
            if(reset) {

                newsArrayList = new ArrayList<>();
            }

            for(int i = 0; i < result.size(); i++) {
                String id = result.get(i).get("id");
                String image = result.get(i).get("image");
                String titolo = result.get(i).get("titolo");
                // The decoded title is only printed; News is built from the raw Base64 titolo.
                String titolo_decoded = decodeBase64(titolo);

                System.out.println("TITOLO "+titolo_decoded);

                String cat_titolo = result.get(i).get("cat_titolo");
                String timestamp = result.get(i).get("timestamp");
                String cat_colore = result.get(i).get("cat_colore");
                String sponsor = result.get(i).get("sponsor");
                String is_sondaggio = result.get(i).get("is_sondaggio");
                String has_video = result.get(i).get("video");
                String has_slideshow = result.get(i).get("slideshow");

                News news = new News(id,image,titolo,cat_titolo,
                        timestamp,cat_colore,sponsor,is_sondaggio,has_slideshow,has_video);
                newsArrayList.add(news);
            }

            // Marks the page as merged so that the scroll listener may request the next page.
            downloadCompleted = true;

            System.out.println("LIST SIZE "+newsArrayList.size());

            newsListView = findViewById(R.id.newsListView);

            // A new scroll listener replaces the previous one on each list result; its fields keep
            // the latest scroll position seen.
            newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                private int currentFirstVisibleItem;
                private int currentScrollState;
                private int currentVisibleItemCount;
                private int totalItem;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollstate) {
                    this.currentScrollState = scrollstate;
                    loadNextPageIfAtEnd();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    this.currentFirstVisibleItem = firstVisibleItem;
                    this.currentVisibleItemCount = visibleItemCount;
                    this.totalItem = totalItemCount;
                }

                // Loads the next page once the end of the list is reached and scrolling stops
                private void loadNextPageIfAtEnd() {
                        // The list is at its end when the rows from the first visible row to the
                        // last row all fit on screen; for example, 25 rows with row 18 first and 7
                        // visible gives 25 - 18 == 7.
                        if(totalItem - currentFirstVisibleItem == currentVisibleItemCount) {
                            if(this.currentScrollState == SCROLL_STATE_IDLE) {
                                // page_count moves on only after the previous page has merged, so
                                // repeated idle events at the end do not skip pages.
                                if(downloadCompleted) {
                                    page_count++;
                                }
                                System.out.println("PAGE COUNT "+page_count);
                                // pagine_totali in App is the upper bound; past the last page no
                                // more requests are made, but page_count may already have been
                                // increased.
                                if(page_count <= ((App) getApplicationContext()).pagine_totali) {
                                    if(downloadCompleted) {
                                        reset = false;

                                        new DownloadNewsHomeTask(MainActivity.this, MainActivity.this, cat_id, homeUrl, page_count, false).execute();
                                        // Cleared right after the request starts; the next "list"
                                        // result sets it back to true.
                                        downloadCompleted = false;
                                    }
                                }

                            }
                        }
                }
            });

            // When appending, the existing adapter is refreshed on the UI thread; otherwise, on
            // reset or for the first page, a new adapter is attached.
            if(listViewAdapterLoaded && !reset) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lvAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                lvAdapter = new ListViewNewsAdapter(MainActivity.this, newsArrayList, MainActivity.this);
                newsListView.setAdapter(lvAdapter);
                listViewAdapterLoaded = true;
            }

            newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    System.out.println("Cliccata news in posizione "+position);

                    // Position 0 of the list view is the slider header added in the slider branch,
                    // so list row n maps to newsArrayList index n-1. A native ad row opens nothing.
                    if(!(newsArrayList.get(position-1) instanceof News)) {
                        return;
                    }
                    String news_id = ((News) newsArrayList.get(position-1)).getId();
                    String news_request_url = ((App) getApplicationContext()).url + "/news";
                    new DownloadNewsDetailTask(MainActivity.this, MainActivity.this, news_id,news_request_url).execute();
                }
            });

        } else if(type.equalsIgnoreCase("slider")) {

            // The slider list is rebuilt from scratch on every slider result.
            System.out.println("SLIDER COUNT "+result.size());

            sliderArrayList = new ArrayList<>();

            System.out.println("LIST "+result.toString());

            for(int i = 0; i < result.size(); i++) {

                String image = result.get(i).get("image");
                String id = result.get(i).get("id");
                String titolo = result.get(i).get("titolo");
                String cat_titolo = result.get(i).get("cat_titolo");
                String timestamp = result.get(i).get("timestamp");
                String cat_colore = result.get(i).get("cat_colore");
                String sponsor = result.get(i).get("sponsor");
                String is_sondaggio = result.get(i).get("is_sondaggio");
                String has_video = result.get(i).get("video");
                String has_slideshow = result.get(i).get("slideshow");

                News news = new News(id, image, titolo, cat_titolo,
                        timestamp, cat_colore, sponsor, is_sondaggio, has_slideshow, has_video);
                sliderArrayList.add(news);
            }

            // The inflated slider layout becomes a ListView header, which shifts every list row
            // down by one position.
            View header = getLayoutInflater().inflate(R.layout.slider_layout, null);
            viewPager = header.findViewById(R.id.pager);
            newsListView.addHeaderView(header);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // The pager takes the full screen width and a 16:9 height minus 30 px; a 1080 px wide
            // screen gives 1080*9/16 = 607, minus 30 = 577 px.
            int height = (width*9/16) - 30;
            params.width = width;
            params.height = height;

            AdapterViewPager adapter = new AdapterViewPager(MainActivity.this, sliderArrayList);
            viewPager.setAdapter(adapter);
            viewPager.setLayoutParams(params);

            final Handler handler = new Handler();

            // Moves to the next slide and wraps to the first; with 5 slides, page 4 plus 1 equals
            // the count, so it goes back to 0.
            final Runnable advancePage = new Runnable() {
                public void run() {
                    int currentPage = viewPager.getCurrentItem() + 1;
                    if (currentPage == viewPager.getAdapter().getCount()) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage, true);
                }
            };

            // TimerTask runs on the Timer's own thread, so it posts advancePage to the Handler
            // created in this callback, which runs it on that Handler's looper thread where the
            // ViewPager can be changed.
            swipeTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(advancePage);
                }
            };

            // The first slide change happens 4 s after setup and then every 4 s until onDestroy
            // cancels the timer.
            swipeTimer.scheduleAtFixedRate(timerTask, 4000, 4000);


        } else {


            // Category branch: builds the filter list from the id, titolo and image of each entry.
            ArrayList<Category> categoryArrayList = new ArrayList<>();

            for(int i = 0; i < result.size(); i++) {

                String image = result.get(i).get("image");
                String id = result.get(i).get("id");
                String titolo = result.get(i).get("titolo");

                Category category = new Category(id,titolo,image);

                categoryArrayList.add(category);
            }

            categoryListView = findViewById(R.id.categoryListView);
            CategoryListViewNewsAdapter lvCategoryAdapter = new CategoryListViewNewsAdapter(MainActivity.this, categoryArrayList, MainActivity.this);
            categoryListView.setAdapter(lvCategoryAdapter);

            categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Every row starts from the first page; row 0 resets the filter to cat_id "0".
                    // Any other row n takes category n-1.
                    if(position != 0)
                        cat_id = categoryArrayList.get(position - 1).getCategoryId();
                    else
                        cat_id = categoryArrayList.get(position).getCategoryId();

                    relativeTransparentLayout.setVisibility(View.GONE);
                    relativeCategory.setVisibility(View.GONE);

                    // reset and page 1 make the next result replace the list instead of appending
                    // to it.
                    reset = true;
                    page_count = 1;

                    if(position == 0) {
                        cat_id = "0";
                    }

                    // Requests the first page of the chosen category; the scroll listener will
                    // then page through this same cat_id.
                    new DownloadNewsHomeTask(MainActivity.this, MainActivity.this, cat_id, homeUrl, page_count, true).execute();
                }
            });
        }
    }

    // DISPLAY NATIVE ADS IN LIST VIEW

    private void loadNativeAd() {

        // Instantiate a NativeAd object.
        final NativeAd nativeAd = new NativeAd(MainActivity.this, "YOUR_PLACEMENT_ID");

        // Resets the shared counter and insertion point on every call, so the three calls from the
        // "adv" branch start from the same values.
        num_ads_loaded = 0;
        index = ad_interval;

        System.out.println("NATIVE AD FACEBOOK LOAD NATIVE");

        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                System.out.println("NUM ADS LOADED "+num_ads_loaded);
                Log.e("APPS", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("APPS", "Native ad failed to load: " + adError.getErrorMessage());

                // Failures count toward the batch too, so the AdMob fallback starts once three
                // Facebook results have come back, whatever mix of failures and successes they
                // are.
                num_ads_loaded = num_ads_loaded + 1;

                if(num_ads_loaded == 3) {
                    loadAdmobAds();
                    fbBannerLoaded = true;
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Only the ad created by this call is used, in case the listener is called for
                // another ad.
                if (nativeAd != ad) {
                    return;
                }

                System.out.println("ADS LOADED FB "+num_ads_loaded);

                System.out.println("News SIZE "+newsArrayList.size());

                // The ad is inserted only while fewer than three are counted and the list has more
                // than 20 rows; otherwise it is neither inserted nor counted.
                if (num_ads_loaded < 3 && newsArrayList.size() > 20) {

                    System.out.println("INDEX "+index);

                    // Inserting shifts every later row down by one, and the next ad is then placed
                    // ad_interval rows further on in the grown list.
                    newsArrayList.add(index,nativeAd);

                    num_ads_loaded = num_ads_loaded + 1;

                    lvAdapter.notifyDataSetChanged();

                    index = index + ad_interval;

                    System.out.println("INDEX NEW "+index);

                    if(num_ads_loaded == 3) {
                        fbBannerLoaded = true;
                        loadAdmobAds();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("APPS", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("APPS", "Native ad impression logged!");
            }
        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Continues placing ads from the current index, where the Facebook batch stopped, and resets
     * the counter for the AdMob batch.
     */
    public void loadAdmobAds() {

        System.out.println("LOAD ADMOB ADS VALUE NUM ADS "+num_ads_loaded);

        num_ads_loaded = 0;

        System.out.println("INDEX ADMOB "+index);

        adLoader = new AdLoader.Builder(MainActivity.this, ADMOB_AD_UNIT_ID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override

                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        System.out.println("ADMOB LOADED SUCCESS");
                        // At most three AdMob ads are inserted, and each one is kept in mNativeAds
                        // as well as in the list.
                        if (num_ads_loaded < 3) {
                            mNativeAds.add(unifiedNativeAd);
                            newsArrayList.add(index,unifiedNativeAd);
                            System.out.println("CARICO ADMOB AD INDEX "+index);
                            num_ads_loaded = num_ads_loaded + 1;
                            System.out.println("ADS LOADED "+num_ads_loaded);
                            index = index + ad_interval;
                            lvAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        System.out.println("ADMOB ERROR LOAD ");
                        // A failed request adds to the same counter, which lowers how many later
                        // AdMob ads can still be inserted in this batch.
                        num_ads_loaded = num_ads_loaded + 1;
                    }
                })
                .build();

        // Asks the loader for ITEMS_PER_AD (3) native ads in one request; each ad arrives through
        // the listener above.
        adLoader.loadAds(new AdRequest.Builder().build(), ITEMS_PER_AD);
    }

    /**
     * Opens the detail of slider entry pos; the entry must be a News, because a TaboolaNews at
     * that position would make the cast throw ClassCastException.
     */
    public void openSliderItemClicked(int pos) {

        System.out.println("Cliccata news in posizione "+pos);

        String news_id = ((News) sliderArrayList.get(pos)).getId();
        String news_request_url = ((App) getApplicationContext()).url + "/news";
        new DownloadNewsDetailTask(MainActivity.this, MainActivity.this, news_id,news_request_url).execute();
    }

    @Override
    public void OnCancelled(String type) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int minute = c.get(Calendar.MINUTE);

        System.out.println("CURRENT MIN "+minute);

        // The list reloads from page 1 only when the minute of the hour differs from lastMinute. A
        // resume in minute 15 after a result in minute 14 reloads, while a resume in the same
        // minute one hour later does not.
        if(minute != lastMinute) {
            lastMinute = minute;
            reset = true;
            page_count = 1;
            downloadNewsList();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further slide posts; the null check covers the case where no
        // slider result has arrived.
        if(swipeTimer != null) {
            swipeTimer.cancel();
        }
        super.onDestroy();
    }
}
