/*
 * Lets the user pick Italian, English or French by tapping one of three cards, then saves the
 * choice when Save is tapped. Save stores the code under "language_selected" and marks
 * "language_set". It then sends the language and the stored "firebase_token" to the app's url plus
 * "/firebaseToken". A "success" value of "1" in the reply opens MainActivity.
 */
package it.soldenex.appsgratis;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import it.soldenex.appsgratis.Task.ChangeLanguageTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.FeedReaderListenerHashMap;

import java.util.HashMap;

public class LanguageActivity extends AppCompatActivity implements FeedReaderListenerHashMap{

    /**
     * Stays false until a card is tapped; saving without a tap keeps the previously stored
     * language.
     */
    private boolean languageSelected = false;
    /**
     * 1 is Italian, 2 English, 3 French; 0 means no card tapped yet.
     */
    private int languageSelectedValue = 0;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        final CardView italianRelative = findViewById(R.id.italianRelative);
        final CardView frenchRelative = findViewById(R.id.frenchRelative);
        final CardView englishRelative = findViewById(R.id.englishRelative);

        italianRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelectedValue = 1;
                // The raised card marks the current choice and the other two are flattened, so the
                // last tap wins.
                italianRelative.setCardElevation(5.0f);
                englishRelative.setCardElevation(0.0f);
                frenchRelative.setCardElevation(0.0f);
                languageSelected = true;
            }
        });

        englishRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelectedValue = 2;
                englishRelative.setCardElevation(5.0f);
                italianRelative.setCardElevation(0.0f);
                frenchRelative.setCardElevation(0.0f);
                languageSelected = true;
            }
        });

        frenchRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageSelectedValue = 3;
                frenchRelative.setCardElevation(5.0f);
                englishRelative.setCardElevation(0.0f);
                italianRelative.setCardElevation(0.0f);
                languageSelected = true;
            }
        });

        Button saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no card was tapped, no language is written, but "language_set" is still
                // stored and the request still goes out with whatever language was stored before.
                if (languageSelected) {


                    if (languageSelectedValue == 1) {
                        // Italiano

                        editor.putString("language_selected", "it");
                        editor.apply();

                    }else if (languageSelectedValue == 2) {
                        // Inglese

                        editor.putString("language_selected", "en");
                        editor.apply();

                    }else {
                        // French

                        editor.putString("language_selected", "fr");
                        editor.apply();

                    }
                }

                // Stored as the string "true", not as a boolean preference.
                editor.putString("language_set", "true");
                editor.apply();

                // apply updates the in-memory preferences at once, so this read sees the value
                // just written; it is null if no language was ever saved.
                String language = preferences.getString("language_selected", null);
                // Null if no Firebase token has been stored.
                String token = preferences.getString("firebase_token", null);
                String url = ((App) getApplicationContext()).url + "/firebaseToken";
                new ChangeLanguageTask(LanguageActivity.this, LanguageActivity.this, language, token, url).execute();

            }
        });
    }

    @Override
    public void OnCompleted(HashMap<String, String> result, String tag) {

        // Compared with "1" ignoring case; a missing key or any other value leaves the user on
        // this screen with no message.
        String currentSuccess = result.get("success");

        if (currentSuccess != null) {

            if (currentSuccess.equalsIgnoreCase("1")){

                System.out.println("LANGUAGE SET SUCCESSFULLY");

                // This activity is not finished, so it stays on the back stack under MainActivity.
                startActivity(new Intent(this, MainActivity.class));

            }

        }
    }

    /**
     * A cancelled request changes nothing; the choice is already saved locally.
     */
    @Override
    public void OnCancelled(String tag) {

    }
}
