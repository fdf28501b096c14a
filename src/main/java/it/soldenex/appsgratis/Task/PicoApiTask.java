package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the tasks of this package share: one POST to url on the worker thread, behind a progress
 * dialog over parentActivity that a tap outside does not close, and the reading of the answer
 * keys several of them use. Each task reads its own answer in onAnswer, on the UI thread.
 */
abstract class PicoApiTask extends AsyncTask<String, String, String> {

    /**
     * The keys of a news row, as the list, search and favourites answers carry them.
     */
    static final String[] NEWS_KEYS = {"id", "image", "titolo", "cat_titolo", "cat_colore", "sponsor", "is_sondaggio", "video", "slideshow", "timestamp"};

    protected Activity parentActivity;
    private String url;
    private String token;
    private String body;
    private String dialogMessage;
    private ProgressDialog progressDialog = null;

    /**
     * body holds the form fields joined unencoded, as the server reads them. token, when not
     * null, goes in the access-token header. dialogMessage null shows no progress dialog.
     */
    PicoApiTask(Activity parentActivity, String url, String token, String body, String dialogMessage) {
        this.parentActivity = parentActivity;
        this.url = url;
        this.token = token;
        this.body = body;
        this.dialogMessage = dialogMessage;
    }

    /**
     * Reads the answer: its text, "No connection" for a status other than 200, or null when no
     * status came back.
     */
    abstract void onAnswer(String response);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialogMessage != null) {
            progressDialog = new ProgressDialog(parentActivity);
            progressDialog.setMessage(dialogMessage);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Posts body with the shared key and the token. Connecting and each read give up after
     * 5000 ms.
     */
    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("PICOAPI-SHARED-KEY", "YOUR_PICOAPI_SHARED_KEY");
            if (token != null) {
                urlConnection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);
            }
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(body.getBytes());
            outputStream.close();

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "No connection";
            }
            StringBuilder answer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
            return answer.toString();
        } catch (IOException e) {
            Log.d("PicoApiTask", url + " " + e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        onAnswer(response);
        super.onPostExecute(response);
    }

    /**
     * success (a JSON number, kept as its decimal text) and message of an answer, or null when
     * the answer is missing or lacks either.
     */
    static HashMap<String, String> successMessage(String response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject jObject = new JSONObject(response);
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("success", String.valueOf(jObject.getInt("success")));
            hm.put("message", jObject.getString("message"));
            return hm;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * What the tasks that always hand on success and message give when no answer came.
     */
    static HashMap<String, String> networkError() {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("success", "0");
        hm.put("message", "ERRORE DI RETE");
        return hm;
    }

    /**
     * The "rows" of an answer, with the given keys of each row as text. A missing or malformed
     * answer gives the rows read so far, so an empty list when nothing came back.
     */
    static ArrayList<HashMap<String, String>> rows(String response, String... keys) {
        ArrayList<HashMap<String, String>> dataMap = new ArrayList<HashMap<String, String>>();
        if (response == null) {
            return dataMap;
        }
        try {
            JSONArray rows = new JSONObject(response).getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject jsonSingleObj = rows.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : keys) {
                    map.put(key, jsonSingleObj.getString(key));
                }
                dataMap.add(map);
            }
        } catch (JSONException e) {
            // malformed response: keep the rows parsed so far
        }
        return dataMap;
    }
}
