/*
 * Posts a news id and a type, together with the user's access token, to the given URL and hands
 * the server's JSON reply to a FeedReaderListenerHashMap. onPreExecute shows a progress dialog on
 * the UI thread. doInBackground sends the form on a worker thread and returns either the raw body
 * or a fallback string. onPostExecute closes the dialog, turns the reply into a map of success and
 * message, and calls the listener. The answer field carries state from the worker step to the UI
 * step: it stays null unless a response code was read.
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

public class AddToFavoriteTask extends AsyncTask<String, String, String> {

    private Activity parentActivity = null;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerHashMap listener = null;
    /**
     * Created only after the response code is read, so a null here tells onPostExecute that the
     * request never got that far, and parsing is skipped.
     */
    private StringBuilder answer;
    private String news_id;
    private String tipo;
    private String url;
    private String token;

    public AddToFavoriteTask(FeedReaderListenerHashMap listener, Activity activity, String news_id, String tipo, String token, String url) {
        this.listener = listener;
        this.parentActivity = activity;
        this.news_id = news_id;
        this.tipo = tipo;
        this.url = url;
        this.token = token;
    }


    @Override

    protected void onPreExecute() {

        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.setMessage("Attendi...");
        // Only touches outside the dialog are ignored; the dialog is closed in onPostExecute once
        // the request has finished.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        // Stays empty if an exception reaches the outer catch. It becomes No connection for a
        // non-200 code or a missing stream, and otherwise holds the body.
        String result = "";
        try {

            URL mUrl = new URL(url);
            Log.e("URL ADD FAVORITE",mUrl.toString());

            HttpURLConnection urlConnection=null;

            try {

                urlConnection = (HttpURLConnection) mUrl.openConnection();
                // Both limits are 5000 ms: five seconds to connect and five seconds for each read.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
                // The user is identified by this header; the form body only names the item.
                urlConnection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);
                urlConnection.connect();
                OutputStream outputStream = urlConnection.getOutputStream();





                // Both values go in as given, with no URL encoding; for example, news_id 42 and
                // tipo 1 give the body news_id=42&tipo=1.
                StringBuffer data = new StringBuffer("news_id=" + news_id + "&tipo="+tipo);


                Log.e("TO SEND STRING ",data.toString());

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                outputStream.close();



            } catch (Exception e) {
                // A failure while writing is only logged, and the code still asks for the response
                // code; an exception there falls to the outer catch, leaving result empty and
                // answer null.
                Log.d("Scaricamento dati exc", " Login Task");
            }





            int responseCode=urlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", String.valueOf(responseCode));

            answer = new StringBuilder();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String responseString = "";
                InputStream responseStream = urlConnection.getInputStream();

                Log.d("RESPONSE CODE OK ", "OK CONNECTION");

                if (responseStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    try {
                        // readLine drops line terminators, so a reply spread over several lines is
                        // joined into one string before it is parsed as JSON.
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

                // A result of No connection or an empty string is not JSON, so this throws and the
                // listener receives a null map.
                JSONObject jObject = new JSONObject(result);

                Log.e("ADD FAVOR JSON OBJ",jObject.toString());

                // For a reply of {"success":1,"message":"ok"} the map holds success=1 and
                // message=ok, with the number stored as text.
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
            // The map goes out with the tag recover; it is null when the request or the parsing
            // failed.
            listener.OnCompleted(hm, "recover");
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }

        super.onPostExecute(result);
    }

}
