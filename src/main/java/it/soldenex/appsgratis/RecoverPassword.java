/*
 * Runs a two-step password reset against the /user/passrecovery endpoint. First, the request-code
 * button sends the email, prefixed with App.app_name, through RequestCodeTask. Then the confirm
 * button sends the same prefixed email, the emailed code and the new password through
 * ChangePswTask. OnCompleted tells the replies apart by request name: "code" versus any other
 * name. It shows a confirmation or the server's message, and a successful change opens
 * LoginActivity with the email and password as extras. The static texts and hints are set in
 * English, French or Italian, chosen from a stored preference or, failing that, the device locale.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Task.ChangePswTask;
import it.soldenex.appsgratis.Task.RequestCodeTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implements FeedReaderListenerHashMap so the two tasks can report through OnCompleted and
 * OnCancelled.
 */
public class RecoverPassword extends AppCompatActivity implements FeedReaderListenerHashMap {

    /**
     * Kept as fields because the success dialog reads mailTxt and pswTxt again when it builds the
     * login intent.
     */
    private EditText mailTxt;
    private EditText codeTxt;
    private EditText pswTxt;

    /**
     * Read only for the "language_selected" key.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);

        /*
         * Inizializzazione dei campi email, codice e nuova password
         * */
        mailTxt = findViewById(R.id.mailTxt);
        codeTxt = findViewById(R.id.codiceTxt);
        pswTxt = findViewById(R.id.passwordTxt);


        Button codiceBtn = findViewById(R.id.requestCodeBtn);
        codiceBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                String mailValue = mailTxt.getText().toString();

                // An empty email does nothing at all. Unlike the confirm button, no dialog is
                // shown.
                if(mailValue.length() > 0) {
                    // chiedere di lavorare su background thread
                    String base_url = ((App) getApplicationContext()).url;

                    String url = base_url + "/user/passrecovery";
                    String mail = ((App) getApplicationContext()).app_name + mailValue;
                    // The activity is passed twice, and the task's reply is handled in
                    // OnCompleted.
                    new RequestCodeTask(RecoverPassword.this, RecoverPassword.this, mail, url).execute();
                }
            }
        });

        Button confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                String mailValue = mailTxt.getText().toString();
                String codiceValue = codeTxt.getText().toString();
                String passwordValue = pswTxt.getText().toString();

                // Only checks that each field is non-empty. No email format or password rules are
                // checked here.
                if(mailValue.length() > 0 && codiceValue.length() > 0 && passwordValue.length() > 0) {
                    // chiedere di lavorare su background thread
                    String base_url = ((App) getApplicationContext()).url;
                    String url = base_url + "/user/passrecovery";

                    // Uses the same prefix as the code request, so the server receives the same
                    // identifier both times.
                    String mail = ((App) getApplicationContext()).app_name + mailValue;
                    // Hits the same endpoint as the code request. The code and password are sent
                    // exactly as typed.
                    new ChangePswTask(RecoverPassword.this, RecoverPassword.this, mail, codiceValue, passwordValue, url).execute();
                } else {
                    // A missing field only shows this dialog, and its button just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecoverPassword.this);
                    builder.setTitle("Attenzione")
                            .setMessage("Inserisci correttamente tutti i campi prima di procedere al recupero password")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(R.drawable.logo).show();

                }
            }
        });

        // Imposto i testi nella lingua scelta
        TextView mailInfoTxt = findViewById(R.id.textView5);
        TextView codeInfoTxt = findViewById(R.id.textView7);
        TextView contactTxt = findViewById(R.id.textView9);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when no language was ever stored, in which case the device locale decides below.
        String language = preferences.getString("language_selected", null);

            // A stored choice takes priority over the locale. Both branches map "en" to English,
            // "fr" to French and anything else to Italian.
            if(language != null) {
            if (language.equalsIgnoreCase("en")) {
                // Imposta i parametri della versione in lingua inglese
                mailInfoTxt.setText("Enter the email used during registration. You will receive a confirmation code on your inbox.");
                mailTxt.setHint("Enter your mail");
                codiceBtn.setText("Request code");
                codeInfoTxt.setText("Once you have received the code, enter it below along with the new password of your choice.");
                pswTxt.setHint("Enter your new password");
                confirmBtn.setText("Confirm");
                contactTxt.setText("Questions? Contact us.");
                codeTxt.setHint("Insert code");
            } else if (language.equalsIgnoreCase("fr")) {
                // Imposta i parametri della versione in lingua francese
                mailInfoTxt.setText("Entrez l'e-mail utilisé lors de l'inscription. Vous recevrez un code de confirmation sur votre boîte de réception.");
                mailTxt.setHint("Entrez l'e-mail");
                codiceBtn.setText("Recuperez le code");
                codeInfoTxt.setText("Une fois que vous avez reçu le code, saisissez-le ci-dessous ainsi que le nouveau mot de passe de votre choix.");
                pswTxt.setHint("Entrez le nouveau mot de passe");
                confirmBtn.setText("Procéder");
                contactTxt.setText("Problèmes? Contactez-nous");
                codeTxt.setHint("Insérer le code");
            } else {
                // Imposta i parametri della versione in lingua italiana
                mailInfoTxt.setText("Inserisci la mail utilizzata in fase di registrazione. Riceverai un codice di conferma sulla tua casella di posta.");
                mailTxt.setHint("Inserisci la tua mail");
                codiceBtn.setText("Richiedi codice");
                codeInfoTxt.setText("Una volta ricevuto il codice, inseriscilo qui sotto insieme alla nuova password da te scelta.");
                pswTxt.setHint("Inserisci la nuova password");
                confirmBtn.setText("Conferma");
                contactTxt.setText("Problemi? Contattaci.");
                codeTxt.setHint("Inserisci codice");
            }
        } else {
            // Returns only the language part of the locale, so en_US gives "en" and fr_CA gives
            // "fr". A language such as "de" falls through to Italian.
            String lang = Locale.getDefault().getLanguage();

            if (lang.equalsIgnoreCase("en")) {
                mailInfoTxt.setText("Enter the email used during registration. You will receive a confirmation code on your inbox.");
                mailTxt.setHint("Enter your mail");
                codiceBtn.setText("Request code");
                codeInfoTxt.setText("Once you have received the code, enter it below along with the new password of your choice.");
                pswTxt.setHint("Enter your new password");
                confirmBtn.setText("Confirm");
                contactTxt.setText("Questions? Contact us.");
                codeTxt.setHint("Insert code");
            } else if (lang.equalsIgnoreCase("fr")) {
                mailInfoTxt.setText("Entrez l'e-mail utilisé lors de l'inscription. Vous recevrez un code de confirmation sur votre boîte de réception.");
                mailTxt.setHint("Entrez l'e-mail");
                codiceBtn.setText("Recuperez le code");
                codeInfoTxt.setText("Une fois que vous avez reçu le code, saisissez-le ci-dessous ainsi que le nouveau mot de passe de votre choix.");
                pswTxt.setHint("Entrez le nouveau mot de passe");
                confirmBtn.setText("Procéder");
                contactTxt.setText("Problèmes? Contactez-nous");
                codeTxt.setHint("Insérer le code");
            } else {
                // Imposta i parametri della versione in lingua italiana
                mailInfoTxt.setText("Inserisci la mail utilizzata in fase di registrazione. Riceverai un codice di conferma sulla tua casella di posta.");
                mailTxt.setHint("Inserisci la tua mail");
                codiceBtn.setText("Richiedi codice");
                codeInfoTxt.setText("Una volta ricevuto il codice, inseriscilo qui sotto insieme alla nuova password da te scelta.");
                pswTxt.setHint("Inserisci la nuova password");
                confirmBtn.setText("Conferma");
                contactTxt.setText("Problemi? Contattaci.");
                codeTxt.setHint("Inserisci codice");
            }
        }
    }

    @Override
    public void OnCompleted(HashMap<String, String> hashMap, String req_name) {
        // The "code" reply: success "1" tells the user to check their mailbox, and anything else
        // shows the server's message.
        if(req_name.equalsIgnoreCase("code")) {
            String success = hashMap.get("success");
            if (success != null && success.equalsIgnoreCase("1")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RecoverPassword.this);
                builder.setTitle("Perfetto")
                        .setMessage("Controlla la tua casella di posta, ti abbiamo inviato un codice di conferma. Inseriscilo qui sotto per poter procedere.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.logo).show();

            }
            else {
                // Shown as the dialog text when success is missing or not "1".
                String msg = hashMap.get("message");

                AlertDialog.Builder builder = new AlertDialog.Builder(RecoverPassword.this);
                builder.setTitle("Attenzione")
                        .setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.logo).show();
            }
        }
        else {
            // Any request name other than "code" is treated as the password-change reply.
            String success = hashMap.get("success");
            String msg = hashMap.get("message");
            if (success != null && success.equalsIgnoreCase("1")) {
                // Operazione completata correttamente
                AlertDialog.Builder builder = new AlertDialog.Builder(RecoverPassword.this);
                builder.setTitle("Perfetto")
                        .setMessage("Cambio password avvenuto con successo. Inserisci le tue nuove credenziali nella schermata di Login ed accedi all'app.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // mando l'utente al login passando email e nuova password
                                Intent onlyLoginIntent = new Intent(RecoverPassword.this, LoginActivity.class);
                                // The extras are read from the fields when Ok is tapped, so they
                                // carry whatever text the fields hold at that moment.
                                onlyLoginIntent.putExtra("email", mailTxt.getText().toString());
                                onlyLoginIntent.putExtra("password", pswTxt.getText().toString());
                                // Opens LoginActivity on top of this screen without finishing it.
                                startActivity(onlyLoginIntent);
                            }
                        })
                        .setIcon(R.drawable.logo).show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(RecoverPassword.this);
                builder.setTitle("Attenzione")
                        .setMessage(msg)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(R.drawable.logo).show();
            }
        }
    }

    /**
     * A cancelled task is ignored, and no dialog appears.
     */
    @Override
    public void OnCancelled(String reqName) {

    }
}
