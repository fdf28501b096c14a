/*
 * Fetches advertising settings with a POST that sends no user token, and passes them to a
 * HashMapTagListener under the tag adv. Unlike the tasks around it, it shows no progress dialog
 * and allows twenty seconds per timeout. doInBackground returns the raw body or a fallback string.
 * onPostExecute parses that into a map holding success and message, plus four ad values copied
 * from the nested values object, but only when success is 1. The answer field is set on the worker
 * thread and checked on the UI thread to decide whether parsing is tried.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import it.soldenex.appsgratis.utils.HashMapTagListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvTask extends AsyncTask<String, String, String> {

    private Activity parentActivity = null;
    private HashMapTagListener listener = null;
    private StringBuilder answer;
    private String url = null;

    public AdvTask(HashMapTagListener listener, Activity activity, String url) {
        this.listener = listener;
        this.parentActivity = activity;
        this.url = url;
    }


    @Override

    protected void onPreExecute() {

        // No dialog is created here, so the request runs without blocking the screen, and
        // onPostExecute has nothing to dismiss.
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";
        try {

            URL mUrl = new URL(url);

            Log.e("URL SETUP ADV",mUrl.toString());

            HttpURLConnection urlConnection=null;

            try {

                urlConnection = (HttpURLConnection) mUrl.openConnection();
                // 20000 ms limits, four times those of the other requests, apply both to
                // connecting and to each read.
                urlConnection.setReadTimeout(20000);
                urlConnection.setConnectTimeout(20000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
                urlConnection.connect();
                OutputStream outputStream = urlConnection.getOutputStream();

                // The only field is a fixed device identifier, and no access token header is set.
                StringBuffer data = new StringBuffer("device=android_phone");

                Log.e("TO SEND STRING ",data.toString());

                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                outputStream.close();



            } catch (Exception e) {
                // A write failure is only logged; getResponseCode is still attempted, and an
                // exception there reaches the outer catch.
                Log.d("Scaricamento dati exc", " Login Task");
            }





            int responseCode=urlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", String.valueOf(responseCode));

            // Set only once a response code was obtained; an earlier exception leaves it null, and
            // onPostExecute then skips parsing.
            answer = new StringBuilder();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String responseString = "";
                InputStream responseStream = urlConnection.getInputStream();

                Log.d("RESPONSE CODE OK ", "OK CONNECTION");

                if (responseStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    try {
                        // Lines are appended without their terminators, so a multi-line reply
                        // becomes one string.
                        while ((line = reader.readLine()) != null) {
                            answer.append(line);
                        }
                        responseString = answer.toString();
                        Log.d("RESULT LOGIN", responseString);

                        result = responseString;

                        responseStream.close();


                    } catch (Exception ex) {
                        Log.d("readJSONFeed", ex.getLocalizedMessage());
                    }

                } else {
                    result = "No connection";
                }

            } else {
                // Any code other than 200 yields No connection, which later fails JSON parsing and
                // leads to a null map.
                result = "No connection";
                urlConnection.disconnect();
            }




        } catch (Exception ex) {

            ex.printStackTrace();

        }



        return result;

    }

    @Override
    protected void onPostExecute(String result) {

        HashMap<String, String> hm = null;

        if (answer != null) {

            try {

                // An empty or No connection result throws here, so hm stays null.
                JSONObject jObject = new JSONObject(result);

                Log.e("ADV JSON OBJ",jObject.toString());

                int success = jObject.getInt("success");
                String succ = String.valueOf(success);



                String message = jObject.getString("message");

                hm = new HashMap<String, String>();

                hm.put("success", succ);
                hm.put("message", message);

                // The ad values are read only when success is 1; for any other value the map holds
                // just success and message.
                if(success == 1){

                    JSONObject values = jObject.getJSONObject("values");

                    System.out.println("VALUES OBJ "+values.toString());

                    // All four getString calls run before any ad key is stored, so if values lacks
                    // one of them the map ends up with only success and message.
                    String interstitial = values.getString("generic_interstitial");

                    String taboola = values.getString("taboola_slide");

                    String google_flag = values.getString("google_homefeed_flag");

                    String homefeed = values.getString("homefeed");

                    System.out.println("FSDFSDSD");

                    // This value is stored under different keys from the one it was read from:
                    // generic_interstitial spaces both the AdMob news interstitial and the
                    // Facebook comments interstitial. The other three keep their names.
                    hm.put("admob_interstitial_news", interstitial);
                    hm.put("facebook_interstitial_comments", interstitial);

                    hm.put("homefeed", homefeed);

                    hm.put("google_homefeed_flag", google_flag);

                    hm.put("taboola_slide", taboola);

                }


            } catch (JSONException e) {
                // keeps whatever was filled in so far, or a null map
            }

        }

        if (listener != null) {
            // The map is sent with the tag adv and is null when nothing could be parsed.
            listener.OnCompleted(hm, "adv");
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }

        super.onPostExecute(result);
    }

}
