/*
 * Fetches the home slider items from a server and hands them to a listener as a list of string
 * maps. onPreExecute shows a blocking progress dialog on the activity. doInBackground POSTs the
 * device type and a language code read from the default shared preferences, then returns the raw
 * body. onPostExecute dismisses the dialog, parses the JSON rows and reports them with the tag
 * "slider". The answer field is set on the worker thread, and onPostExecute checks it to know the
 * request got as far as a response code.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.preference.PreferenceManager;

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

public class DownloadSliderHomeTask extends AsyncTask<String, String,String> {


    /**
     * Created only after the response code has been read, so it stays null when building the URL
     * or reading the code throws; onPostExecute then skips parsing.
     */
    private StringBuilder answer;
    private String url;
    private Activity parentActivity;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute, both on the UI thread, so the dialog
     * stays up for the whole request.
     */
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerArrayList listener;
    SharedPreferences preferences;

    public DownloadSliderHomeTask(FeedReaderListenerArrayList listener, Activity parentActivity, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.url = url;

    }

    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        HttpURLConnection mUrlConnection = null;

        int responseCode;

        System.out.println("ASDASASDASDASDas");

        try {

            URL mUrl = new URL(url);
            System.out.println("URL "+ mUrl);

            try {
                String language = "";

                preferences = PreferenceManager
                        .getDefaultSharedPreferences(parentActivity);

                // Maps the stored language to the server's code: "en" in any case gives "US", "fr"
                // gives "FR", and any other stored value gives "IT". With nothing stored, lang is
                // empty and the body is "device=android_phone&lang=".
                if(preferences.getString("language_selected", null)!=null) {
                    language = preferences.getString("language_selected", null).equalsIgnoreCase("en") ? "US" :
                            preferences.getString("language_selected", null).equalsIgnoreCase("fr") ? "FR" : "IT";
                }
                //******URL CONNECTION***********//

                mUrlConnection = (HttpURLConnection) mUrl.openConnection();
                mUrlConnection.setReadTimeout(5000);
                mUrlConnection.setConnectTimeout(5000);
                mUrlConnection.setRequestMethod("POST");
                mUrlConnection.setDoInput(true);
                mUrlConnection.setDoOutput(true);
                mUrlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");

                mUrlConnection.connect();


                OutputStream os = mUrlConnection.getOutputStream();

                StringBuffer requestParams = new StringBuffer();

                requestParams.append("device=android_phone&");
                requestParams.append("lang="+language);


                Log.d("STRING TO SEND ", requestParams.toString());
                // The body is form-style key=value pairs joined by "&", turned into bytes with the
                // platform default charset; closing the stream ends the body before the response
                // code is requested.
                os.write(requestParams.toString().getBytes());
                os.flush();
                os.close();

            }
            catch (Exception e)
            {
            }

            // Reached even when connecting or writing failed, because the block above swallows its
            // exceptions; if the connection was never opened, this call throws and the outer catch
            // leaves the result empty.
            responseCode = mUrlConnection.getResponseCode();

            answer = new StringBuilder();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream responseStream = mUrlConnection.getInputStream();

                if (responseStream != null) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

                    try {

                        String line;

                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string, which JSON still accepts when the breaks fell between tokens.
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
                JSONArray rows = jsonResponse.getJSONArray("rows");

                for (int i=0;i<rows.length();i++)
                {
                    // Each row must have all ten keys, or parsing stops at that row. "image_slide"
                    // is stored under "image", and the numeric timestamp becomes its decimal text,
                    // e.g. 1500 gives "1500".
                    JSONObject jsonSingleObj = rows.getJSONObject(i);
                    String image = jsonSingleObj.getString("image_slide");
                    String id = jsonSingleObj.getString("id");
                    String titolo = jsonSingleObj.getString("titolo");
                    String cat_titolo = jsonSingleObj.getString("cat_titolo");
                    String cat_colore = jsonSingleObj.getString("cat_colore");
                    String sponsor = jsonSingleObj.getString("sponsor");
                    String is_sondaggio = jsonSingleObj.getString("is_sondaggio");
                    String video = jsonSingleObj.getString("video");
                    String slideshow = jsonSingleObj.getString("slideshow");
                    int timestamp = jsonSingleObj.getInt("timestamp");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("image", image);
                    map.put("id",id);
                    map.put("titolo",titolo);
                    map.put("cat_titolo", cat_titolo);
                    map.put("cat_colore", cat_colore);
                    map.put("sponsor",sponsor);
                    map.put("is_sondaggio",is_sondaggio);
                    map.put("video",video);
                    map.put("slideshow",slideshow);
                    map.put("timestamp",String.valueOf(timestamp));
                    dataMap.add(map);

                }

            }

        } catch (JSONException e) {
            // malformed response: keep the rows parsed so far
        }

        if (listener!=null) {
            listener.OnCompleted(dataMap, "slider");
        } else {
            listener.OnCancelled("ERROR");
        }


        super.onPostExecute(response);

    }



}
