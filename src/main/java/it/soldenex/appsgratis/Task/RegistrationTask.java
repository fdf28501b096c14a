package it.soldenex.appsgratis.Task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

/**
 * Registers a new account. username is the app prefix plus the mail; nomecognome is the full
 * name. The server's success and message go to the listener; OnCancelled when no answer came.
 */
public class RegistrationTask extends AsyncTask<String, String, String> {

    private String url;
    private Activity parentActivity;
    private ProgressDialog progressDialog = null;
    private HashMapListener listener;
    private String nomecognome;
    private String username;
    private String pwd;
    private String nome;
    private String cognome;

    public RegistrationTask(HashMapListener listener, Activity parentActivity, String nomecognome, String username, String pwd, String nome, String cognome, String url) {
        this.listener = listener;
        this.parentActivity = parentActivity;
        this.nomecognome = nomecognome;
        this.username = username;
        this.pwd = pwd;
        this.nome = nome;
        this.cognome = cognome;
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
        return PicoApi.post(url, null, "picocms_register_name=" + nomecognome + "&picocms_register_user=" + username + "&picocms_register_pass=" + pwd
                + "&picocms_register_nome=" + nome + "&picocms_register_cognome=" + cognome);
    }

    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        HashMap<String, String> hm = PicoApi.successMessage(response);

        if (hm != null) {
            listener.OnCompleted(hm);
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }
        super.onPostExecute(response);
    }
}
