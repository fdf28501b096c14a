/*
 * Sends Facebook profile data and its access token to a login endpoint and returns the server's
 * verdict to a listener as a single string map. onPreExecute shows a progress dialog.
 * doInBackground POSTs the stored fields as a form body and returns the raw response.
 * onPostExecute dismisses the dialog and reads success and message, plus the session token and
 * user id when the login succeeded. The answer field is null unless the worker got as far as a
 * response code, and only then is parsing tried.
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

public class FacebookLoginTask extends AsyncTask<String, String, String> {

    private StringBuilder answer;
    private String facebookToken;
    private String url;

    private Activity parentActivity = null;
    private ProgressDialog progressDialog = null;
    private HashMapListener listener = null;

    private String idFacebook;

    private String firstName;
    private String cognome;
    private String email;
    private String image = null;


    public FacebookLoginTask(HashMapListener listener,Activity parentActivity, String idFacebook, String firstName, String cognome, String email, String image, String facebookToken, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.idFacebook = idFacebook;
        this.facebookToken = facebookToken;
        this.firstName = firstName;
        this.cognome = cognome;
        this.email = email;
        this.image = image;
        this.url = url;
    }
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(this.parentActivity);
        progressDialog.setMessage("Caricamento...");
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

            Log.e("URL LOGIN", mUrl.toString());
            try {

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

                // Six fields go in a fixed order, each value inserted as given; string
                // concatenation turns a null field into the text "null", e.g.
                // "facebook_user_email=null&".
                requestParams.append("facebook_user_id="+idFacebook+"&");
                requestParams.append("facebook_user_name="+firstName+"&");
                requestParams.append("facebook_user_image="+image+"&");
                requestParams.append("facebook_user_email="+email+"&");
                requestParams.append("facebook_access_token="+facebookToken+"&");
                requestParams.append("facebook_user_surname="+cognome);

                os.write(requestParams.toString().getBytes());
                os.flush();
                os.close();

            }
            catch (Exception e)
            {
                // Failures while connecting or writing are only logged, and the code still asks
                // for the response code below.
                Log.d("Scaricamento dati exc",  " Login Task");
            }

            responseCode = mUrlConnection.getResponseCode();

            Log.d("RESPONSE CODE ", responseCode+"");

            answer = new StringBuilder();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                InputStream responseStream = mUrlConnection.getInputStream();
                Log.d("RESPONSE CODE OK ", "OK CONNECTION");

                if (responseStream != null) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream));

                    try {

                        String line;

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
        HashMap <String, String> map = null;
        progressDialog.dismiss();

        try {
            if (answer!=null) {

                JSONObject jsonObject = new JSONObject(response);

                int success = jsonObject.getInt("success");
                // Kept as text in the map, so listeners see "1" rather than the int.
                String successo = String.valueOf(success);
                String message = jsonObject.getString("message");

                map = new HashMap<String, String>();


                map.put("success", successo);
                map.put("message", message);

                // Only a success of exactly 1 reads token and profile; 0 or any other value leaves
                // just the two base keys. With success 1 but no "token", the map likewise keeps
                // only success and message.
                if (success == 1) {

                    String token = jsonObject.getString("token");
                    JSONObject profileObj = jsonObject.getJSONObject("profile");
                    String user_id = profileObj.getString("id");


                    map.put("token", token);
                    map.put("user_id",user_id);

                }
            }

        } catch (JSONException e) {
            // malformed response: keep whatever was parsed so far
        }

        if (listener!=null) {
            listener.OnCompleted(map);
        } else listener.OnCancelled("ERRORE DI RETE");

        super.onPostExecute(response);
    }
}
