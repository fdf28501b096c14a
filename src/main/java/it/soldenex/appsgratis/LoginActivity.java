/*
 * Sends mail and password through LoginTask, or a Facebook profile through FacebookLoginTask, to
 * the same backend address, and both answers arrive in OnCompleted. The Facebook path takes three
 * steps. onActivityResult feeds the SDK result into callbackManager, the access token then reads
 * the profile through the Graph API, and that profile goes to the backend. The email field is set
 * by whichever path ran last, and that value is stored on success.
 */
package it.soldenex.appsgratis;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import it.soldenex.appsgratis.Task.FacebookLoginTask;
import it.soldenex.appsgratis.Task.LoginTask;
import it.soldenex.appsgratis.utils.App;
import it.soldenex.appsgratis.utils.HashMapListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Logs in with mail and password, or with Facebook. A successful login stores the token,
 * isUserLogged "true" and the mail, then returns to the screen that opened this one.
 */
public class LoginActivity extends AppCompatActivity implements HashMapListener {

    SharedPreferences preferences;
    /**
     * One editor, opened in onCreate and reused for every successful login. Changes are written
     * through apply.
     */
    SharedPreferences.Editor editor;
    private CallbackManager callbackManager;
    private EditText emailTxt;
    private EditText passwordTxt;
    /**
     * The mail of the login under way, stored when it succeeds.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.toolbar_text)).setText("Login");
        findViewById(R.id.favoriteImage).setVisibility(View.GONE);

        // Registration and password recovery hand on the credentials just chosen.
        emailTxt = findViewById(R.id.emailTxt);
        passwordTxt = findViewById(R.id.passwordTxt);
        // Either extra may be absent, in which case its field starts empty.
        emailTxt.setText(getIntent().getStringExtra("email"));
        passwordTxt.setText(getIntent().getStringExtra("password"));

        // Both login paths post to this one address.
        final String url = ((App) getApplicationContext()).url + "/user/login";

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailTxt.getText().toString();
                // The backend user name is the app name followed by the mail, so app name A and
                // mail M give AM. Only the mail is kept for storing.
                String username = ((App) getApplicationContext()).app_name + email;
                new LoginTask(LoginActivity.this, LoginActivity.this, username, passwordTxt.getText().toString(), url).execute();
            }
        });

        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });

        findViewById(R.id.recoverBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RecoverPassword.class));
            }
        });

        // Facebook hands back an access token; the profile read with it goes to the backend.
        callbackManager = CallbackManager.Factory.create();
        LoginButton fbLoginBtn = findViewById(R.id.fbLoginBtn);
        // The mail permission is asked for so the Graph request can read it. Without it, optString
        // gives an empty mail.
        fbLoginBtn.setPermissions("email", "public_profile");
        fbLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A cancelled Facebook login does nothing; only success goes on to the profile
                // request.
                sendFacebookProfile(loginResult.getAccessToken(), url);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                showMessage(error.getMessage());
            }
        });
    }

    private void sendFacebookProfile(final AccessToken accessToken, final String url) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph request failed, and the message shown comes from
                // its error.
                if (object == null) {
                    showMessage(response.getError().getErrorMessage());
                    return;
                }
                email = object.optString("email");
                JSONObject picture = object.optJSONObject("picture");
                // Reads picture.data.url. With no picture object, the image passed on is null.
                String image = picture != null ? picture.optJSONObject("data").optString("url") : null;
                // Missing fields arrive as empty strings, as optString returns them.
                new FacebookLoginTask(LoginActivity.this, LoginActivity.this, object.optString("id"), object.optString("first_name"),
                        object.optString("last_name"), email, image, accessToken.getToken(), url).execute();
            }
        });
        Bundle parameters = new Bundle();
        // picture.type(large) asks Graph for the large profile picture read above.
        parameters.putString("fields", "id,first_name,last_name,email,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the Facebook result never reaches the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Attenzione")
                .setMessage(message)
                .setPositiveButton("Ok", null)
                .setIcon(R.drawable.logo)
                .show();
    }

    /**
     * The answer of either login task; null when no answer came.
     */
    @Override
    public void OnCompleted(HashMap<String, String> result) {
        // "1".equals tolerates a missing success. Only that exact value counts, with case not
        // ignored.
        if (result != null && "1".equals(result.get("success"))) {
            // The token is stored in the default preferences, where other screens read it before
            // liking or adding favourites.
            editor.putString("token", result.get("token"));
            editor.putString("isUserLogged", "true");
            editor.putString("email", email);
            editor.apply();
            finish();
        } else {
            // A null result, meaning no answer came, shows the network error text.
            showMessage(result != null ? result.get("message") : "ERRORE DI RETE");
        }
    }

    @Override
    public void OnCancelled(String error) {
    }
}
