/*
 * Completes a password recovery by posting the user's mail, the recovery code and the new
 * password, then hands the server's JSON reply to a FeedReaderListenerHashMap. The UI thread shows
 * a progress dialog while the worker thread sends the form and reads the body. The UI thread then
 * closes the dialog, builds a map of success and message, and calls the listener with the tag
 * recover. The answer field links the two threads: it is non-null only if a response code was
 * received.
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

public class ChangePswTask extends AsyncTask<String, String, String> {

    private Activity parentActivity = null;
    private ProgressDialog progressDialog = null;
    private FeedReaderListenerHashMap listener = null;
    private StringBuilder answer;
    private String codice;
    private String password;
    private String url;
    private String mail;

    /**
     * psw is stored in the password field, and mail and codice go into the form unchanged.
     */
    public ChangePswTask(FeedReaderListenerHashMap listener, Activity activity, String mail, String codice, String psw, String url) {
        this.listener = listener;
        this.parentActivity = activity;
        this.mail = mail;
        this.codice = codice;
        this.password = psw;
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


                StringBuffer data = new StringBuffer("picocms_passrecovery_code=" + codice + "&picocms_passrecovery_submit=2&picocms_passrecovery_user="+mail+"&picocms_passrecovery_pass="+password);


                // recovery code and password are kept out of the log
                Log.e("TO SEND STRING ","picocms_passrecovery_submit=2");

                outputStream.write(data.toString().getBytes());
                outputStream.flush();

                outputStream.close();



            } catch (Exception e) {
                // Only logged: the code goes on to getResponseCode, and an exception there reaches
                // the outer catch with result still empty.
                Log.d("Scaricamento dati exc", " Login Task");
            }





            int responseCode=urlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", String.valueOf(responseCode));

            // Set only after a response code exists, so a null answer makes onPostExecute skip
            // parsing and send a null map.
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
                // Any non-200 code gives No connection, which cannot be parsed as JSON.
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

                // An empty or No connection result throws here, so the listener receives null.
                JSONObject jObject = new JSONObject(result);

                Log.e("RECOVER PASS JSON OBJ",jObject.toString());

                // For {"success":1,"message":"done"} the map holds success=1 and message=done.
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
            // Sends the map, possibly null, with the tag recover.
            listener.OnCompleted(hm, "recover");
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }

        super.onPostExecute(result);
    }

}
