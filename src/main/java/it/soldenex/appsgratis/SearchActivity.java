/*
 * Lets the user search news and open a result in NewsDetailActivity. onCreate starts a news
 * download at once, then wires a search button that sends a non-empty query through
 * DownloadSearchTask. Lists arriving in the list OnCompleted become News rows and replace what the
 * list showed before. Tapping a row requests that item's detail with DownloadNewsDetailTask. The
 * map OnCompleted takes a detail reply, decodes its title and content, and forwards every field as
 * an Intent extra.
 */
package it.soldenex.appsgratis;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import it.soldenex.appsgratis.Adapter.ListViewNewsAdapter;
import it.soldenex.appsgratis.Model.News;
import it.soldenex.appsgratis.Task.DownloadNewsDetailTask;
import it.soldenex.appsgratis.Task.DownloadNewsHomeTask;
import it.soldenex.appsgratis.Task.DownloadSearchTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;
import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Neither callback reads its tag argument, so a reply is handled by its shape, list or map, not by
 * which task sent it.
 */
public class SearchActivity extends AppCompatActivity implements FeedReaderListenerArrayList, HashMapTagListener {

    private ListView searchListView;
    /**
     * Endpoint for news, built from the App base url in onCreate. The click handlers build their
     * own local URLs instead of reading this field.
     */
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        url  = ((App)getApplicationContext()).url +"/news";
        // Starts loading news as soon as the screen is created, before any search, using the URL
        // stored just above.
        new DownloadNewsHomeTask (SearchActivity.this,SearchActivity.this,
                "0",url,1,true).execute();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        final SearchView searchView=findViewById(R.id.searchView);
        Button searchBtn=findViewById(R.id.searchBtn);
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
            searchBtn.setText("Search");
        }
        else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
            searchBtn.setText("Rechercher");
        }
        else{
            searchBtn.setText("Cerca");
        }
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty query is skipped. A single space has length 1, so it still starts
                // a search.
                if(searchView.getQuery().toString().length()>0){
                    String url = ((App)getApplicationContext()).url + "/search";
                    System.out.println("INVOCO SEARCH CON "+searchView.getQuery().toString());
                    new DownloadSearchTask(SearchActivity.this, SearchActivity.this, searchView.getQuery().toString(), url).execute();
                }

            }
        });

        ImageView backImg=findViewById(R.id.backImage);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView favoriteImg=findViewById(R.id.favoriteImage);
        // The favourite icon is hidden on this screen.
        favoriteImg.setVisibility(View.GONE);

    }

    @Override
    public void OnCompleted(final ArrayList<HashMap<String, String>> list, String tag) {
        ArrayList<Object> arrayListNews=new ArrayList<>();


        // Builds one News per reply entry, in reply order. A key missing from an entry becomes a
        // null field.
        for(int i=0;i<list.size();i++){
            String image=list.get(i).get("image");
            String id=list.get(i).get("id");
            String titolo=list.get(i).get("titolo");
            String cat_titolo=list.get(i).get("cat_titolo");
            String timestamp=list.get(i).get("timestamp");
            String cat_colore=list.get(i).get("cat_colore");
            String sponsor=list.get(i).get("sponsor");
            String is_sondaggio = list.get(i).get("is_sondaggio");
            String video=list.get(i).get("video");
            String slideshow=list.get(i).get("slideshow");

            arrayListNews.add(new News(id,image,titolo,cat_titolo,timestamp,cat_colore,sponsor,is_sondaggio,slideshow,video));
        }
        // The adapter and click listener are replaced on every list reply, so new results fully
        // replace the rows shown before.
        searchListView=findViewById(R.id.searchListView);
        ListViewNewsAdapter newsAdapter=new ListViewNewsAdapter(SearchActivity.this,arrayListNews,SearchActivity.this);
        searchListView.setAdapter(newsAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id from the reply list, not from the adapter. This works because row i
                // was built from entry i above, and it is why list is final.
                String newsId=list.get(position).get("id");
                System.out.println("NEWS CLICKED "+newsId);
                String url=((App)getApplicationContext()).url+"/news";

                new DownloadNewsDetailTask(SearchActivity.this,SearchActivity.this,newsId,url).execute();
            }
        });
    }

    @Override
    public void OnCompleted(HashMap<String, String> result, String tag) {

        // The success value is only logged; the detail screen opens with whatever fields the reply
        // holds.
        String status = result.get("success");
        System.out.println("RESULT "+status);
        String titolo=result.get("titolo");
        String cat_titolo=result.get("cat_titolo");
        String cat_colore=result.get("cat_colore");
        String timestamp=result.get("timestamp");
        String ext_link_flag=result.get("ext_link_flag");
        String is_favorite=result.get("is_favorite");
        String gallery=result.get("gallery");
        String contenuto=result.get("contenuto");
        String app_price=result.get("app_price");
        String video=result.get("video");
        String image=result.get("image");
        String sondaggio=result.get("sondaggio");
        String ext_text=result.get("ext_text");
        String ext_link=result.get("ext_link");
        System.out.println("EXT LINK " + ext_link);
        String static_commenti=result.get("static_commenti");

        String share=result.get("share");
        String slideshow=result.get("slideshow");
        String sponsor=result.get("sponsor");
        String app_icon=result.get("app_icon");
        String app_url=result.get("app_url");
        String app_name=result.get("app_name");
        String news_id = result.get("news_id");


        // The title arrives Base64-encoded and the content as HTML. fromHtml drops the markup, so
        // "<b>New</b> app" becomes "New app".
        String decodeTitle=decodeBase64(titolo);
        String decodeCont=Html.fromHtml(contenuto).toString();
        Intent newsDetailIntent = new Intent(SearchActivity.this,NewsDetailActivity.class);


        // Each extra key matches its reply key except title, which the reply calls titolo. The
        // title and contenuto extras carry the decoded forms.
        newsDetailIntent.putExtra("title",decodeTitle);
        newsDetailIntent.putExtra("cat_titolo",cat_titolo);
        newsDetailIntent.putExtra("timestamp",timestamp);
        newsDetailIntent.putExtra("contenuto",decodeCont);
        newsDetailIntent.putExtra("image",image);
        newsDetailIntent.putExtra("static_commenti",static_commenti);
        newsDetailIntent.putExtra("cat_colore",cat_colore);
        newsDetailIntent.putExtra("ext_link_flag",ext_link_flag);
        newsDetailIntent.putExtra("ext_text",ext_text);
        newsDetailIntent.putExtra("ext_link",ext_link);
        newsDetailIntent.putExtra("gallery",gallery);
        newsDetailIntent.putExtra("sponsor",sponsor);
        newsDetailIntent.putExtra("app_icon",app_icon);
        newsDetailIntent.putExtra("app_url",app_url);
        newsDetailIntent.putExtra("app_price",app_price);
        newsDetailIntent.putExtra("app_name",app_name);
        newsDetailIntent.putExtra("share",share);
        newsDetailIntent.putExtra("slideshow",slideshow);
        newsDetailIntent.putExtra("video",video);
        newsDetailIntent.putExtra("sondaggio",sondaggio);
        newsDetailIntent.putExtra("news_id",news_id);
        startActivity(newsDetailIntent);

    }

    /**
     * Cancellation is ignored: the list keeps its rows and no detail screen opens.
     */
    @Override
    public void OnCancelled(String error_msg) {

    }
    /**
     * Turns the input into UTF-8 bytes and decodes them with Base64.DEFAULT, so "SGk=" gives "Hi".
     * UTF-8 is always supported, so the catch is not reached in practice. If it were, the empty
     * array would give an empty string.
     */
    private String decodeBase64(String coded){
        byte[] valueDecoded= new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(valueDecoded);
    }
}
