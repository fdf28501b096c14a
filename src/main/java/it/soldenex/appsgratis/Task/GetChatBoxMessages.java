/*
 * Loads one page of chat-box messages and hands them to a listener as a list of string maps. It
 * also stores the page total and the online-user value in the App application object.
 * doInBackground POSTs the news id, comment id and Firebase token to the URL, with the page number
 * in the query string, and adds an access-token header only when a token was given. onPostExecute
 * reads paging, then the online users, then the rows. Unlike the other tasks here it shows no
 * progress dialog, and onPostExecute has none to dismiss.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerArrayList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatBoxMessages extends AsyncTask<String, String,String> {


    /**
     * Null unless the worker got as far as reading a response code; onPostExecute parses only when
     * it is set.
     */
    private StringBuilder answer;
    private String url;
    private Activity parentActivity;
    private String news_id;
    private String comment_id;
    /**
     * Appended to the URL as the pagina query value.
     */
    private String page_count;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    /**
     * When null, the PICOAPI-ACCESS-TOKEN header is left out entirely.
     */
    private String token;
    private String textToSearch = null;
    /**
     * Sent in the body as "token", separate from the access-token header.
     */
    private String firebase_token;

    public GetChatBoxMessages(FeedReaderListenerArrayList listener, Activity parentActivity, String news_id, String comment_id, String token, String url, String page_count, String firebase_token) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.news_id = news_id;
        this.token = token;
        this.comment_id = comment_id;
        this.url = url;
        this.page_count = page_count;
        this.firebase_token = firebase_token;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        HttpURLConnection mUrlConnection = null;

        int responseCode;
        try {

            // For a url ending in "/chat" and page_count "2", this requests ".../chat?pagina=2"; a
            // null page_count gives "pagina=null".
            URL mUrl = new URL(url+"?pagina="+page_count);


            try {

                //******URL CONNECTION***********//
                mUrlConnection = (HttpURLConnection) mUrl.openConnection();
                mUrlConnection.setReadTimeout(5000);
                mUrlConnection.setConnectTimeout(5000);
                mUrlConnection.setRequestMethod("POST");
                mUrlConnection.setDoInput(true);
                mUrlConnection.setDoOutput(true);
                mUrlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
                if (token!=null) {
                    mUrlConnection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);
                }
                mUrlConnection.connect();

                OutputStream os = mUrlConnection.getOutputStream();

                StringBuffer requestParams = new StringBuffer();

                requestParams.append("news_id="+news_id+"&");
                requestParams.append("comment_id="+comment_id+"&");
                // Null ids become the text "null" through concatenation, e.g. "comment_id=null&".
                requestParams.append("token="+firebase_token);

                Log.d("STRING TO SEND ", requestParams.toString());
                os.write(requestParams.toString().getBytes());
                os.flush();
                os.close();

            }
            catch (Exception e)
            {
            }

            // Reached even when connecting or writing failed, because those exceptions are
            // swallowed above; with no connection object this throws into the outer catch and the
            // result stays empty.
            responseCode = mUrlConnection.getResponseCode();

            answer = new StringBuilder();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream responseStream = mUrlConnection.getInputStream();

                if (responseStream != null) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

                    try {

                        String line;

                        // Line breaks are dropped as lines are joined, which JSON tolerates
                        // between tokens.
                        while ((line = reader.readLine()) != null) {

                            answer.append(line);

                        }

                        result = answer.toString();
                        responseStream.close();

                    } catch (Exception e) {
                        Log.d("readJSONFeed", e.getLocalizedMessage());
                    }

                } else {
                    result = "No connection";
                }

            } else
            {
                result = "No connection";
                mUrlConnection.disconnect();
            }



        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }


    @Override
    protected void onPostExecute(String response) {

        //Gestiamo il response in un hashmap
        ArrayList<HashMap<String, String>> dataMap = null;

        System.out.println("RESULT "+ response);

        try {
            dataMap = new ArrayList<HashMap<String, String>>();

            if (answer!=null) {
                JSONObject jsonResponse = new JSONObject(response);
                JSONObject paging = jsonResponse.getJSONObject("paging");
                ((App)parentActivity.getApplicationContext()).pagine_totali_chatbox=paging.getInt("pagine_totali");

                String online = jsonResponse.getString("online");
                System.out.println("ONLINE USERS "+ online);
                ((App)parentActivity.getApplicationContext()).online_users=online;

                JSONArray rows = jsonResponse.getJSONArray("rows");



                // Each row needs all thirteen keys, or parsing stops at that row. Some keys are
                // renamed: "data" becomes "date" and "count_risposte" becomes "count_risp", while
                // "data_short" keeps its name.
                for (int i=0;i<rows.length();i++)
                {
                    JSONObject jsonSingleObj = rows.getJSONObject(i);
                    String id = jsonSingleObj.getString("id");
                    String data = jsonSingleObj.getString("data");
                    String profilo = jsonSingleObj.getString("profilo");
                    String contenuto = jsonSingleObj.getString("contenuto");
                    String risposta = jsonSingleObj.getString("risposta");
                    String autore_level = jsonSingleObj.getString("autore_level");
                    String owner = jsonSingleObj.getString("owner");
                    String count_risposte = jsonSingleObj.getString("count_risposte");
                    String autore_name = jsonSingleObj.getString("autore_name");
                    String autore_id = jsonSingleObj.getString("autore_id");
                    String like_status = jsonSingleObj.getString("like_status");
                    String count_like = jsonSingleObj.getString("count_like");
                    String data_short = jsonSingleObj.getString("data_short");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", id);
                    map.put("date",data);
                    map.put("profilo",profilo);
                    map.put("contenuto", contenuto);
                    map.put("risposta", risposta);
                    map.put("autore_level",autore_level);
                    map.put("owner",owner);
                    map.put("count_risp",count_risposte);
                    map.put("autore_name",autore_name);
                    map.put("autore_id",autore_id);
                    map.put("like_status",like_status);
                    map.put("count_like",count_like);
                    map.put("data_short",data_short);
                    dataMap.add(map);

                }

            }

        } catch (JSONException e) {
            // malformed response: keep the rows parsed so far
        }

        if (listener!=null) {
            // Reports with an empty tag, unlike the slider task's "slider".
            listener.OnCompleted(dataMap, "");
        } else {
            listener.OnCancelled("ERROR");
        }


        super.onPostExecute(response);

    }



}
