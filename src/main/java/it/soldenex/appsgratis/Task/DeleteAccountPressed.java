/*
 * Asks the server to delete the signed-in user's account by posting a fixed form field with the
 * user's access token in a header, then reports the JSON reply to a HashMapListener. onPreExecute
 * shows a progress dialog. doInBackground sends the request on a worker thread and returns the
 * body or a fallback string. onPostExecute closes the dialog, builds a map of success and message,
 * and calls OnCompleted with that map alone, without a tag.
 */
package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountPressed extends AsyncTask<String, String, String> {

    private Activity parentActivity = null;
    private ProgressDialog progressDialog = null;
    private HashMapListener listener = null;
    private StringBuilder answer;
    /**
     * Sent as the PICOAPI-ACCESS-TOKEN header; it is the only user-specific value in the request.
     */
    private String token;
    private String url;

    public DeleteAccountPressed(HashMapListener listener, Activity activity, String token, String url) {
        this.listener = listener;
        this.parentActivity = activity;
        this.token = token;
        this.url = url;
    }


    @Override

    protected void onPreExecute() {

        progressDialog = new ProgressDialog(parentActivity);
        progressDialog.setMessage("Caricamento...");
        // The message is fixed, and the dialog stays up until onPostExecute closes it.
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
                urlConnection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);
                urlConnection.connect();
                OutputStream outputStream = urlConnection.getOutputStream();


                // The body carries no user data; the account is identified only through the token
                // header.
                StringBuffer data = new StringBuffer("picocms_delete_submit=1");


                Log.e("TO SEND STRING ",data.toString());

                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                outputStream.close();



            } catch (Exception e) {
                // A write failure is only logged, and the response code is still requested; an
                // exception there falls to the outer catch.
                Log.d("Scaricamento dati exc", " Login Task");
            }





            int responseCode=urlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", String.valueOf(responseCode));

            // Created only once a response code was read, so a null answer tells onPostExecute the
            // request failed before that point.
            answer = new StringBuilder();

            if(responseCode == HttpURLConnection.HTTP_OK){
                String responseString = "";
                InputStream responseStream = urlConnection.getInputStream();

                Log.d("RESPONSE CODE OK ", "OK CONNECTION");

                if (responseStream != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));
                    String line = "";
                    try {
                        while ((line = reader.readLine()) != null) {
                            // Lines are appended without terminators, so the reply arrives as one
                            // string.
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
                // A non-200 code gives No connection, which later fails JSON parsing.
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

                // An empty or No connection result is not JSON, so hm stays null.
                JSONObject jObject = new JSONObject(result);

                Log.e("DELETE JSON OBJ",jObject.toString());

                // For {"success":1,"message":"ok"} the map holds success=1 and message=ok.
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
            // Unlike the favourite, language and password tasks, this listener takes only the map,
            // which is null when the request or the parsing failed.
            listener.OnCompleted(hm);
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }

        super.onPostExecute(result);
    }

}
