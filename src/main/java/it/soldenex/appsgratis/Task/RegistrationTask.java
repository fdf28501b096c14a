package it.soldenex.appsgratis.Task;

import android.app.Activity;

import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

/**
 * Registers a new account. username is the app prefix plus the mail; nomecognome is the full
 * name. The server's success and message go to the listener; OnCancelled when no answer came.
 */
public class RegistrationTask extends PicoApiTask {

    private HashMapListener listener;

    public RegistrationTask(HashMapListener listener, Activity parentActivity, String nomecognome, String username, String pwd, String nome, String cognome, String url) {
        super(parentActivity, url, null, "picocms_register_name=" + nomecognome + "&picocms_register_user=" + username + "&picocms_register_pass=" + pwd
                + "&picocms_register_nome=" + nome + "&picocms_register_cognome=" + cognome, "Caricamento...");
        this.listener = listener;
    }

    @Override
    void onAnswer(String response) {
        HashMap<String, String> hm = successMessage(response);
        if (hm != null) {
            listener.OnCompleted(hm);
        } else {
            listener.OnCancelled("ERRORE DI RETE");
        }
    }
}
