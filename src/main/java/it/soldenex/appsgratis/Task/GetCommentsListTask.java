/*
 * Fetches the comment rows for a news id and a comment id and hands them to a listener as a list
 * of string maps. onPreExecute shows a blocking progress dialog. doInBackground POSTs both ids
 * with the shared-key and access-token headers and returns the raw body. onPostExecute dismisses
 * the dialog and turns each JSON row into a map. The answer field is null unless the worker
 * reached the response code, and only then is parsing tried.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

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

public class GetCommentsListTask extends AsyncTask<String, String,String> {


    private StringBuilder answer;
    private String url;
    private Activity parentActivity;
    private String news_id;
    private String comment_id;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so it covers
     * the whole request.
     */
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    private String token;
    private String textToSearch = null;

    public GetCommentsListTask(FeedReaderListenerArrayList listener, Activity parentActivity, String news_id, String comment_id, String token, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.news_id = news_id;
        this.token = token;
        this.comment_id = comment_id;
        this.url = url;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Attendi...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        HttpURLConnection mUrlConnection = null;

        int responseCode;
        try {

            URL mUrl = new URL(url);
            System.out.println("URL "+ mUrl);

            try {

                //******URL CONNECTION***********//

                mUrlConnection = (HttpURLConnection) mUrl.openConnection();
                mUrlConnection.setReadTimeout(5000);
                mUrlConnection.setConnectTimeout(5000);
                mUrlConnection.setRequestMethod("POST");
                mUrlConnection.setDoInput(true);
                mUrlConnection.setDoOutput(true);
                mUrlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
                // Always set here, whereas the chat-box task adds this header only for a non-null
                // token.
                mUrlConnection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);

                mUrlConnection.connect();

                OutputStream os = mUrlConnection.getOutputStream();

                StringBuffer requestParams = new StringBuffer();

                requestParams.append("news_id="+news_id+"&");
                // Ids go in as given, e.g. "12" and "3" give "news_id=12&comment_id=3", and a null
                // id becomes the text "null".
                requestParams.append("comment_id="+comment_id);

                Log.d("STRING TO SEND ", requestParams.toString());
                os.write(requestParams.toString().getBytes());
                os.flush();
                os.close();

            }
            catch (Exception e)
            {
            }

            // Runs even when connecting or writing failed, because those exceptions are swallowed
            // above; with no connection object this throws into the outer catch and the result
            // stays empty.
            responseCode = mUrlConnection.getResponseCode();

            answer = new StringBuilder();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream responseStream = mUrlConnection.getInputStream();

                if (responseStream != null) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

                    try {

                        String line;

                        // readLine drops line breaks, so the body becomes one string, which JSON
                        // still parses when breaks fell between tokens.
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

        progressDialog.dismiss();

        try {
            dataMap = new ArrayList<HashMap<String, String>>();

            if (answer!=null) {
                JSONObject jsonResponse = new JSONObject(response);
                System.out.println("COMMENTS LIST "+ jsonResponse.toString());
                JSONArray rows = jsonResponse.getJSONArray("rows");


                // Each row needs all twelve keys, or parsing stops at that row. "data" is stored
                // as "date" and "count_risposte" as "count_risp"; other keys keep their names.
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
                    dataMap.add(map);

                }

            }

        } catch (JSONException e) {
            // malformed response: keep the rows parsed so far
        }

        if (listener!=null) {
            // Reports with an empty tag, matching the chat-box task, so a listener shared with it
            // cannot tell the two apart by the tag.
            listener.OnCompleted(dataMap, "");
        } else {
            listener.OnCancelled("ERROR");
        }


        super.onPostExecute(response);

    }



}
