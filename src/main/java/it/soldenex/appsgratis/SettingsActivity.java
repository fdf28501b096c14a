/*
 * Runs the settings screen: each button gets a click handler that opens another screen, a web link
 * or a share sheet, or acts on the account. The login state and the auth token come from default
 * SharedPreferences, which the handlers and onRestart read through the shared preferences and
 * editor fields. Deleting the account asks for confirmation and then starts DeleteAccountPressed,
 * and OnCompleted shows a server reply map in a dialog. Button labels follow the language_selected
 * preference, read once in onCreate.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Task.DeleteAccountPressed;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.HashMapListener;

import java.util.HashMap;

public class SettingsActivity extends AppCompatActivity implements HashMapListener {

    /**
     * Created in onCreate before any handler can run. The click handlers and onRestart read the
     * login flag and the token from it.
     */
    SharedPreferences preferences;
    /**
     * One editor, made in onCreate, is reused by the login button. apply() commits changes to
     * memory at once and writes them to disk in the background.
     */
    SharedPreferences.Editor editor;

    /**
     * Read in onCreate and again in onRestart, after a login or logout made elsewhere. The login
     * button's click handler and label use it, while the profile button rereads the preference
     * on every click.
     */
    private String isLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        //impostiamo il colore della status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // Only the string "true", in any case, counts as logged in. Null, "false" or any other
        // value is treated as logged out.
        isLogged = preferences.getString("isUserLogged", null);

        final Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the user is logged in, a tap logs out locally by writing "false" and
                // relabelling the button, then still opens LoginActivity. When the user is logged
                // out, a tap only opens LoginActivity.
                if (isLogged != null && isLogged.equalsIgnoreCase("true")){

                    loginBtn.setText("Login");
                    editor.putString("isUserLogged", "false");
                    editor.apply();

                }

                Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
        });

        if (isLogged != null && isLogged.equalsIgnoreCase("true")) {
            loginBtn.setText("Logout");
        } else {
            loginBtn.setText("Login");
        }

        //torna indietro
        ImageView imageView = findViewById(R.id.backImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //change toolbar title
        final TextView toolbarTextView = findViewById(R.id.toolbar_text);
        toolbarTextView.setText("Impostazioni");

        //cancella account
        final Button deleteAccountBtn = findViewById(R.id.deleteAccountBtn);
        deleteAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The base URL comes from the App application object, so getApplicationContext()
               // must return an App or the cast throws ClassCastException. The endpoint is that
               // base plus /user/delete.
               String url=((App)getApplicationContext()).url;
               final String url_delete= url+"/user/delete";

                // The token is read on each tap, so a login done since onCreate is picked up.
                // Without a token, the user is sent to log in instead of being asked to confirm.
                final String token = preferences.getString("token", null);

                if (token != null) {

                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Attenzione")
                            .setMessage("Vuoi davvero eliminare il tuo account? L'azione è irreversibile. Clicca ok per eliminare o annulla per tornare indietro.")
                            .setPositiveButton("Si, elimina", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Starts only after the user confirms. The task gets this
                                    // activity twice, along with the token and the delete URL.
                                    new DeleteAccountPressed(SettingsActivity.this, SettingsActivity.this, token, url_delete).execute();

                                }
                            })
                            .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                                // Cancelling only closes the dialog.
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            })
                            .setIcon(R.drawable.logo_black)
                            .show();

                } else {

                    // This dialog has no cancel button, but it can still be dismissed without
                    // going to LoginActivity.
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Attenzione")
                            .setMessage("Devi essere loggato prima di poter eliminare l'account")
                            .setPositiveButton("Ok, vai al login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);

                                }
                            })
                            .setIcon(R.drawable.logo_black)
                            .show();

                }

            }
        });

        //change profile image
        final Button changeProfileBtn = findViewById(R.id.changeProfileBtn);
        changeProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as the login flag: anything but "true" shows the login prompt, and
                // only a logged-in user reaches ProfileActivity.
                String loggedFromPrefs = preferences.getString("isUserLogged", null);

                if (loggedFromPrefs == null || !loggedFromPrefs.equalsIgnoreCase("true")) {

                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("Attenzione")
                            .setMessage("Devi essere loggato per poter accedere a questa sezione")
                            .setPositiveButton("Ok, vai al login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    Intent loginIntent = new Intent(SettingsActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);

                                }
                            })
                            .setIcon(R.drawable.logo_black)
                            .show();


                } else {

                    Intent profileIntent = new Intent(SettingsActivity.this, ProfileActivity.class);
                    startActivity(profileIntent);

                }

            }
        });

        //other app button
        final Button otherAppsButton = findViewById(R.id.otherAppsBtn);
        otherAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the link in whatever app handles ACTION_VIEW for the URL. If none is
                // installed, startActivity throws ActivityNotFoundException.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/link/playstore"));
                startActivity(browserIntent);

            }
        });

        //credits
        final Button creditsButton = findViewById(R.id.creditsBtn);
        creditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example"));
                startActivity(browserIntent);

            }
        });


        //privacy policy
        final Button privacyButton = findViewById(R.id.privacyBtn);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/link/privacy"));
                startActivity(browserIntent);

            }
        });

        //condividi
        final Button shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND with text/plain lets the user pick any app that accepts shared text.
                // The message carries the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Scarica ora quest'app: https://apps.example/link/playstore");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });

        //utenti bannati
        final Button bannedUsersBtn = findViewById(R.id.bannedUsersBtn);
        bannedUsersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the banned users list with no extras.
                startActivity(new Intent(SettingsActivity.this, BannedUsersActivity.class));
            }
        });

        final Button changeLanguageBtn = findViewById(R.id.changeLanguageBtn);

        // With no language_selected stored, the labels from the layout stay as they are. "en" and
        // "fr" get English and French text and any other value gets Italian, except that the
        // language button reads Change language in every case.
        if (preferences.getString("language_selected", null) != null) {

            if (preferences.getString("language_selected", null).equalsIgnoreCase("en")) {

                shareBtn.setText("Share");
                changeProfileBtn.setText("Change profile image");
                deleteAccountBtn.setText("Delete account");
                otherAppsButton.setText("Other apps");
                changeLanguageBtn.setText("Change language");

            } else if (preferences.getString("language_selected", null).equalsIgnoreCase("fr")) {

                shareBtn.setText("Partager");
                changeProfileBtn.setText("Changer l'image");
                deleteAccountBtn.setText("Supprimer le compte");
                otherAppsButton.setText("Autres applications");
                changeLanguageBtn.setText("Changer de langue");

            } else {

                shareBtn.setText("Condividi");
                changeProfileBtn.setText("Cambia immagine");
                deleteAccountBtn.setText("Elimina account");
                otherAppsButton.setText("Altre app");
                changeLanguageBtn.setText("Change language");

            }

        }

        changeLanguageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These labels are set only in onCreate. onRestart updates just the login button,
                // so returning from LanguageActivity leaves them as they were.
                Intent languageIntent = new Intent(SettingsActivity.this, LanguageActivity.class);
                startActivity(languageIntent);

            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both the field and the label are refreshed, so the login button's next tap acts on the
        // current state rather than on the value read in onCreate.
        isLogged = preferences.getString("isUserLogged", null);
        ((Button) findViewById(R.id.loginBtn)).setText(isLogged != null && isLogged.equalsIgnoreCase("true") ? "Logout" : "Login");
    }

    @Override
    public void OnCompleted(HashMap<String, String> result) {

        // Deletion counts as done only when success is present and equals "1" in any case. A
        // missing key, "0" or any other value shows the server message instead.
        boolean success = result.get("success") != null;
        boolean isDeleteSuccessfull = success && result.get("success").equalsIgnoreCase("1");

        if (isDeleteSuccessfull) {

            // The success dialog's Chiudi button only closes it, and the screen stays open.
            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle("Perfetto")
                    .setMessage("Account eliminato correttamente. Puoi ricreare un account registrandoti nuovamente sull'app.")
                    .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        } else {

            // Used in the failure branch only. The success dialog ignores the server text.
            final String message = result.get("message");

            new AlertDialog.Builder(SettingsActivity.this)
                    .setTitle("Attenzione")
                    .setMessage(message)
                    .setPositiveButton("Chiudi", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                        }
                    })
                    .setIcon(R.drawable.logo_black)
                    .show();

        }

    }

    @Override
    public void OnCancelled(String error) {

    }
}
