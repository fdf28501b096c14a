/*
 * Posts a device's Firebase token and a new language choice as a form, then reports the server's
 * JSON reply to a FeedReaderListenerHashMap. A progress dialog is shown on the UI thread before
 * the request and closed after it. The worker thread returns the raw body, No connection, or an
 * empty string when an exception occurs. onPostExecute turns the reply into a map of success and
 * message and passes it on with the tag recover.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLanguageTask extends AsyncTask<String, String, String> {

    private Activity parentActivity = null;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerHashMap listener = null;
    private StringBuilder answer;
    private String lang;
    /**
     * Sent as the token form field rather than as a header; this request sets no access token
     * header.
     */
    private String firebase_token;
    private String url;

    public ChangeLanguageTask(FeedReaderListenerHashMap listener, Activity activity, String lang, String firebase_token, String url) {
        this.listener = listener;
        this.parentActivity = activity;
        this.lang = lang;
        this.firebase_token = firebase_token;
        this.url = url;
    }


    @Override

    protected void onPreExecute() {

        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.setMessage("Caricamento...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result = "";
        try {

            URL mUrl = new URL(url);
            Log.e("URL RECOVER PASSWORD",mUrl.toString());

            HttpURLConnection urlConnection=null;

            try {

                urlConnection = (HttpURLConnection) mUrl.openConnection();
                // Five-second limits apply to connecting and to each read.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
                urlConnection.connect();
                OutputStream outputStream = urlConnection.getOutputStream();



                // The device, flag and update_lang fields are fixed, and only token and lang vary;
                // with lang it, the body ends in update_lang=1&lang=it. Values are not
                // URL-encoded.
                StringBuffer data = new StringBuffer("token=" + firebase_token + "&device=android-phone&flag=0&update_lang=1&lang="+lang);


                Log.e("TO SEND STRING ",data.toString());

                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                outputStream.close();



            } catch (Exception e) {
                // A write failure is only logged, and the response code is still requested; an
                // exception there reaches the outer catch, leaving result empty and answer null.
                Log.d("Scaricamento dati exc", " Login Task");
            }





            int responseCode=urlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", String.valueOf(responseCode));

            // Reached only after a response code was read, so a non-null answer tells
            // onPostExecute to try parsing.
            answer = new StringBuilder();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String responseString = "";
                InputStream responseStream = urlConnection.getInputStream();

                Log.d("RESPONSE CODE OK ", "OK CONNECTION");

                if (responseStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    try {
                        // readLine strips line terminators, so the lines are joined into a single
                        // string.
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

        progressDialog.dismiss();

        HashMap<String, String> hm = null;

        if (answer != null) {

            try {

                // No connection or an empty result is not JSON, so hm stays null.
                JSONObject jObject = new JSONObject(result);

                Log.e("CHANGE LANG JSON OBJ",jObject.toString());

                // A reply such as {"success":0,"message":"x"} gives success=0 and message=x, both
                // stored as text.
                int success = jObject.getInt("success");

                String message = jObject.getString("message");

                hm = new HashMap<String, String>();

                hm.put("success", String.valueOf(success));
                hm.put("message", message);


            } catch (JSONException e) {
                // an unparseable answer leaves the map null
            }

        }

        if (listener != null) {
            // The map is passed with the tag recover and may be null.
            listener.OnCompleted(hm, "recover");
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }

        super.onPostExecute(result);
    }

}
