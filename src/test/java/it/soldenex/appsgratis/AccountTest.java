/*
 * Drives the registration, password-recovery and login screens against a running server, then
 * checks the outcome on screen (dialog text, the next started intent, whether the screen finishes)
 * and on the server, by trying the credentials through the login API. Each path is tried both when
 * it succeeds and when it is refused. Refused input must show its message and send no request. The
 * recovery code is read from mailFile.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.soldenex.appsgratis.Task.FacebookLoginTask;

/** Registration, password recovery and login through their screens. */
public class AccountTest extends ServerTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Every task shows a progress dialog while it posts: none shown means nothing was sent. */
    private static boolean nothingSent() {
        // This holds only for tasks given a dialog message; PicoApiTask shows no dialog when the
        // message is null.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every field is filled and the surname is always Verdi, so each call overwrites what an
     * earlier call typed on the same screen.
     */
    private static void register(RegistrationActivity reg, String name, String mail, String pwd, String repeat, boolean privacy) {
        type(reg, R.id.nameTxt, name);
        type(reg, R.id.cognomeTxt, "Verdi");
        type(reg, R.id.emailTxt, mail);
        type(reg, R.id.passwordTxt, pwd);
        type(reg, R.id.ripetiPasswordTxt, repeat);
        ((Switch) reg.findViewById(R.id.privacySwitch)).setChecked(privacy);
        click(reg, R.id.registerBtn);
    }

    /**
     * Calls the login endpoint directly with the same ag_ prefix that App.app_name puts before the
     * mail, so the answer shows what the server stored, whatever the screen showed.
     */
    private boolean serverAccepts(String mail, String password) throws Exception {
        return api("/user/login", null, "picocms_login_user=ag_" + mail + "&picocms_login_pass=" + password).getInt("success") == 1;
    }

    /**
     * After the success dialog, the trimmed text of mailFile is split on tabs: the first field is
     * the prefixed user name and the second is the code.
     */
    private String requestCode(RecoverPassword recover, String mail) throws Exception {
        type(recover, R.id.mailTxt, mail);
        click(recover, R.id.requestCodeBtn);
        assertEquals("Perfetto", shadowOf(dialog()).getTitle().toString());
        String[] line = Files.readString(mailFile).trim().split("\t");
        assertEquals("ag_" + mail, line[0]);
        return line[1];
    }

    @Test
    public void registrationSucceedsAndOpensLoginWithTheNewAccount() throws Exception {
        RegistrationActivity reg = start(RegistrationActivity.class, new Intent());
        register(reg, "Anna", "anna@example.com", "anna123", "anna123", true);
        assertEquals("Registrazione completata", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button of the success dialog starts LoginActivity with the typed mail and
        // password as extras.
        Intent login = nextStarted(reg);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("anna@example.com", login.getStringExtra("email"));
        assertEquals("anna123", login.getStringExtra("password"));
        // The password travels only in the intent; nothing is written to the preferences under
        // password.
        assertNull(prefs.getString("password", null));
        assertTrue(serverAccepts("anna@example.com", "anna123"));
    }

    @Test
    public void registrationRefusesPrivacyOffEmptyFieldAndPasswordMismatch() throws Exception {
        // The expected messages are the Italian texts, so the language is set before the screen
        // starts.
        setLanguage("it");
        RegistrationActivity reg = start(RegistrationActivity.class, new Intent());
        register(reg, "Anna", "anna@example.com", "anna123", "anna123", false);
        assertEquals("Accetta i termini sulla privacy prima di procedere.", dialogMessage());
        register(reg, "", "anna@example.com", "anna123", "anna123", true);
        assertEquals("Inserisci correttamente tutti i campi prima di procedere", dialogMessage());
        // The repeat differs only in case, so the comparison must be case sensitive for the
        // mismatch message to appear.
        register(reg, "Anna", "anna@example.com", "anna123", "ANNA123", true);
        assertTrue(dialogMessage().startsWith("Le password inserite non coincidono."));
        // None of the three attempts may post, and the account must not exist on the server.
        assertTrue(nothingSent());
        assertFalse(serverAccepts("anna@example.com", "anna123"));
    }

    @Test
    public void recoveryMailsACodeThatSetsTheNewPassword() throws Exception {
        RecoverPassword recover = start(RecoverPassword.class, new Intent());
        String code = requestCode(recover, "mario@example.com");
        type(recover, R.id.codiceTxt, code);
        type(recover, R.id.passwordTxt, "nuova456");
        click(recover, R.id.confirmBtn);
        assertEquals("Perfetto", shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent login = nextStarted(recover);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("mario@example.com", login.getStringExtra("email"));
        assertEquals("nuova456", login.getStringExtra("password"));
        assertTrue(serverAccepts("mario@example.com", "nuova456"));
        // The old password must stop working once the new one is set.
        assertFalse(serverAccepts("mario@example.com", "mario123"));
    }

    @Test
    public void recoveryWithAnEmptyFieldWarnsAndSendsNothing() {
        RecoverPassword recover = start(RecoverPassword.class, new Intent());
        type(recover, R.id.mailTxt, "mario@example.com");
        // The new password is left empty, which must stop the confirm step before anything is
        // posted.
        type(recover, R.id.codiceTxt, "123456");
        click(recover, R.id.confirmBtn);
        assertEquals("Inserisci correttamente tutti i campi prima di procedere al recupero password", dialogMessage());
        assertTrue(nothingSent());
    }

    @Test
    public void wrongRecoveryCodeShowsTheServerMessageAndKeepsThePassword() throws Exception {
        RecoverPassword recover = start(RecoverPassword.class, new Intent());
        requestCode(recover, "mario@example.com");
        // abc is not the mailed code, so the server's message is shown and the old password still
        // works.
        type(recover, R.id.codiceTxt, "abc");
        type(recover, R.id.passwordTxt, "nuova456");
        click(recover, R.id.confirmBtn);
        assertEquals("Codice non valido", dialogMessage());
        assertTrue(serverAccepts("mario@example.com", "mario123"));
    }

    @Test
    public void loginStoresTheSessionAndFinishes() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.emailTxt, "giulia@example.com");
        type(login, R.id.passwordTxt, "giulia123");
        click(login, R.id.loginBtn);
        // The token the login stored must be one the profile API accepts as logged in.
        String token = prefs.getString("token", null);
        assertEquals("si", api("/user/profile", token, "").getString("logged_in"));
        // The flag is stored as the text "true", not as a boolean.
        assertEquals("true", prefs.getString("isUserLogged", null));
        assertEquals("giulia@example.com", prefs.getString("email", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServerMessage() {
        // Mail and password arrive as extras, as registration and recovery pass them, so nothing
        // is typed here.
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("email", "mario@example.com").putExtra("password", "sbagliata"));
        click(login, R.id.loginBtn);
        assertEquals("Email o password errate", dialogMessage());
        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("isUserLogged", null));
        // The screen stays open for another try.
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithTheServerDownShowsANetworkError() {
        // With the server stopped the post throws, so doInBackground returns null, LoginTask
        // passes a null map, and the screen must show ERRORE DI RETE.
        server.stop();
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("email", "mario@example.com").putExtra("password", "mario123"));
        click(login, R.id.loginBtn);
        assertEquals("ERRORE DI RETE", dialogMessage());
        assertNull(prefs.getString("token", null));
    }

    @Test
    public void facebookAnswerLogsInOnTheServer() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // The task runs with the activity as its listener; the answer must leave a token the
        // profile API accepts, and must finish the screen, as a password login does.
        new FacebookLoginTask(login, login, "fb42", "Anna", "Verdi", "anna@example.com", null, "fbtoken", app.url + "/user/login").execute();
        settle();
        String token = prefs.getString("token", null);
        assertEquals("si", api("/user/profile", token, "").getString("logged_in"));
        assertEquals("true", prefs.getString("isUserLogged", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginLinksToRegistrationAndRecovery() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.registerBtn);
        // Each button is checked right after its own click, so each intent is matched to the
        // button that started it.
        assertEquals(RegistrationActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        click(login, R.id.recoverBtn);
        assertEquals(RecoverPassword.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
