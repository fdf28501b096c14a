/*
 * Shows a sign-up form, checks it locally and sends valid data to the server through
 * RegistrationTask, then reacts to the server's reply. onCreate wires the form and picks the alert
 * texts from the stored language choice, while field hints and button labels follow the device
 * locale. The register button checks three things in order: the privacy switch, that no field is
 * empty, and that both passwords match. It shows one alert for the first check that fails. On a
 * reply whose success is "1", OnCompleted offers to go on to LoginActivity, storing the email in
 * default preferences and passing email and password along.
 */
package it.soldenex.appsgratis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Task.RegistrationTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Implements HashMapListener and is passed to RegistrationTask, so the reply map is read in
 * OnCompleted.
 */
public class RegistrationActivity extends AppCompatActivity implements HashMapListener{

    /**
     * Editor of the default preferences, opened in onCreate and used only when the user confirms a
     * successful registration.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;


    /**
     * Kept as fields rather than locals because OnCompleted, which runs after the request, reads
     * the email and password still typed in them.
     */
    private EditText passwordTxt,emailTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        preferences= PreferenceManager.getDefaultSharedPreferences(RegistrationActivity.this);
        editor= preferences.edit();
        // From API 21, clearing the translucent flag and letting the window draw system bar
        // backgrounds is what lets setStatusBarColor show the primary color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        ImageView backImg=findViewById(R.id.backImage);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView=findViewById(R.id.toolbar_text);
        textView.setText("Registrati");
        final EditText nomeTxt=findViewById(R.id.nameTxt);
        final EditText cognomeTxt=findViewById(R.id.cognomeTxt);
        emailTxt=findViewById(R.id.emailTxt);
        passwordTxt=findViewById(R.id.passwordTxt);
        final EditText ripetiPasswordTxt=findViewById(R.id.ripetiPasswordTxt);

        final Switch privacySwitch=findViewById(R.id.privacySwitch);
        // Alert texts start empty and are filled below by language. They are chosen once here, so
        // a later language change takes effect only when the screen is created again.
        String attention = "", inser_data_to_proceed = "", password_not_correct = "", accept_privacy = "";
        // No stored language gets the Italian texts, as any code other than "en" or "fr" does.
        if(preferences.getString("language_selected","it")!=null) {
            if (preferences.getString("language_selected", "it").equalsIgnoreCase("en")) {
                attention = "Attention";
                inser_data_to_proceed = "Enter all informations before proceeding.";
                password_not_correct = "Passwords do not match.";
                accept_privacy = "Accept privacy terms";
            } else if (preferences.getString("language_selected", "it").equalsIgnoreCase("fr")) {
                attention = "Attention";
                inser_data_to_proceed = "Veuillez saisir toutes les données avant de continuer.";
                password_not_correct = "Les mots de passe ne correspondent pas.";
                accept_privacy = "Accepter les règles de confidentialité";
            } else {
                attention = "Attenzione";
                inser_data_to_proceed = "Inserisci correttamente tutti i campi prima di procedere";
                password_not_correct = "Le password inserite non coincidono. Accertati di inserire la stessa password anche nella conferma.";
                accept_privacy = "Accetta i termini sulla privacy prima di procedere.";
            }
        }
        Button registerBtn=findViewById(R.id.registerBtn);
        // Final copies, because the anonymous click listener can only capture locals that are
        // never reassigned, and the four strings above are reassigned.
        final String finalAttention = attention;
        final String finalInser_data_to_proceed = inser_data_to_proceed;
        final String finalPassword_not_correct = password_not_correct;
        final String finalAccept_privacy = accept_privacy;
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cognome,pwd,rpwd,username,nome,nomecognome,url;
                cognome=cognomeTxt.getText().toString();
                pwd=passwordTxt.getText().toString();
                rpwd=ripetiPasswordTxt.getText().toString();
                // The login name sent is the application's app_name with the typed email appended.
                // It is never empty even when the email is, which is why the empty check below
                // tests the email field itself.
                username=((App)getApplicationContext()).app_name+emailTxt.getText().toString();
                nome=nomeTxt.getText().toString();
                // Joins first and last name with one space. Both halves are checked non-empty
                // before this value is sent.
                nomecognome=nome+" "+cognome;
                url=((App)getApplicationContext()).url+"/user/register";

                // Only the first failed check is reported. With the switch off and every field
                // empty, only the privacy alert appears.
                if(privacySwitch.isChecked()){
                    // Only length is checked, so a field holding just spaces counts as filled.
                    if(nome.length()!=0 && cognome.length()!=0 && emailTxt.getText().length()!=0 && pwd.length()!=0 && rpwd.length()!=0){

                        // Exact, case-sensitive comparison, so "abc" and "ABC" do not match. On a
                        // match the task runs and this click returns at once; the outcome is shown
                        // later by OnCompleted.
                        if(pwd.equals(rpwd)){
                            //nome e cognome sono nomecognome
                            new RegistrationTask(RegistrationActivity.this,RegistrationActivity.this,nomecognome,username,pwd,nome,cognome,url).execute();
                        }
                        else{
                            new android.app.AlertDialog.Builder(RegistrationActivity.this)

                                    .setTitle(finalAttention)

                                    .setMessage(finalPassword_not_correct)

                                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                        // The empty handler only lets the button close the alert,
                                        // which an AlertDialog does by default on a button press.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })

                                    .setIcon(R.drawable.logo)
                                    .show();
                        }
                    }
                    else{
                        new android.app.AlertDialog.Builder(RegistrationActivity.this)

                                .setTitle(finalAttention)

                                .setMessage(finalInser_data_to_proceed)

                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })

                                .setIcon(R.drawable.logo)
                                .show();
                    }

                }
                else{
                    new android.app.AlertDialog.Builder(RegistrationActivity.this)

                            .setTitle(finalAttention)

                            .setMessage(finalAccept_privacy)

                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })

                            .setIcon(R.drawable.logo)
                            .show();
                }
            }
        });


        TextView privacyTxt=findViewById(R.id.privacyTxt);

        // Hints and labels follow the device locale, not the stored language_selected value. A
        // French device with "en" stored shows French hints but English alerts.
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
            nomeTxt.setHint("First name");
            cognomeTxt.setHint("Last name");
            emailTxt.setHint("Mail");
            passwordTxt.setHint("Password");
            ripetiPasswordTxt.setHint("Repeat password");
            privacyTxt.setText("Accept privacy terms");
            registerBtn.setText("Sign in");
        }
        else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
            nomeTxt.setHint("Prénom");
            cognomeTxt.setHint("Nom");
            emailTxt.setHint("Mail");
            passwordTxt.setHint("Password");
            ripetiPasswordTxt.setHint("Répéter password");
            privacyTxt.setText("Accepter les règles de confidentialité");
            registerBtn.setText("S'enregistrer");
        }
        else{
            nomeTxt.setHint("Nome");
            cognomeTxt.setHint("Cognome");
            emailTxt.setHint("Mail");
            passwordTxt.setHint("Password");
            ripetiPasswordTxt.setHint("Repeti password");
            privacyTxt.setText("Accetta i termini sulla privacy");
            registerBtn.setText("Registrati");
        }

    }

    /**
     * Titles and button labels are chosen by device locale, while the alert body is the server's
     * message text, shown as received.
     */
    @Override
    public void OnCompleted(HashMap<String, String> result) {
        System.out.println("RESULT "+result.get("success"));
        String success = result.get("success");

        String message = result.get("message");
        String nextBtn="" , backBtn ="" , successTitle ="", errorTitle ="";
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("en")){
            nextBtn="Next";backBtn="Back";
            successTitle ="Registration successful. You will receive a confirmation email. Before accessing the app, you will need to click on the activation link we sent you. For any issue write to info@app.example";
            errorTitle ="Attention, a problem has been encountered";
        }
        else if(Locale.getDefault().getLanguage().equalsIgnoreCase("fr")){
            nextBtn="Procéder";backBtn="En arrière";
            successTitle ="Inscription réussie, vous recevrez un e-mail de confirmation. Avant d'accéder à l'application, vous devrez cliquer sur le lien d'activation que nous vous avons envoyé. Pour tout problème, écrivez à info@app.example";
            errorTitle ="Attention, un problème a été rencontré";
        }
        else{
            nextBtn="Procedi";backBtn="Indietro";
            successTitle ="Registrazione effettuata con successo.Riceverai una mail di conferma. Prima di accedere all'app, dovrai cliccare sul link di attivazione che ti abbiamo inviato. Per qualunque problema scrivici ad info@app.example";
            errorTitle ="Attenzione, è stato riscontrato un problema";
        }
        // Only a success value equal to "1", ignoring case, counts as success. A missing key or
        // any other value, such as "0", leads to the error alert.
        if(success!=null && success.equalsIgnoreCase("1")){
            new android.app.AlertDialog.Builder(this)

                    .setTitle(successTitle)

                    .setMessage(message)
                    .setPositiveButton(nextBtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the fields at the time of the tap, not at submission, so an
                            // edit made while the request ran is what gets stored and handed to
                            // login.
                            editor.putString("email",emailTxt.getText().toString());
                            editor.apply();
                            // This activity stays on the back stack after LoginActivity starts,
                            // since finish is not called.
                            Intent goToLoginIntent = new Intent(RegistrationActivity.this,LoginActivity.class);
                            goToLoginIntent.putExtra("email",emailTxt.getText().toString());
                            goToLoginIntent.putExtra("password",passwordTxt.getText().toString());
                            startActivity(goToLoginIntent);
                        }
                    })

                    .setIcon(R.drawable.logo)
                    .show();

        }
        else{
            // The error alert's button only closes it, leaving the form filled so the user can
            // correct it and submit again.
            new android.app.AlertDialog.Builder(this)

                    .setTitle(errorTitle)

                    .setMessage(message)
                    .setPositiveButton(backBtn, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })

                    .setIcon(R.drawable.logo)
                    .show();
        }

    }

    /**
     * Cancellation is ignored: no alert appears and the form stays as it was.
     */
    @Override
    public void OnCancelled(String error_msg) {

    }
}
