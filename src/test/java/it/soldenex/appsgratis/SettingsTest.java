package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Settings, profile picture and banned users. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends ServerTest {

    /** The picked image: a small JPEG with one orientation row, or no cursor for .../nocursor. */
    public static class PickedImage extends ContentProvider {
        static File jpeg;

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            if (uri.getPath().equals("/nocursor")) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"orientation"});
            cursor.addRow(new Object[] {0});
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(jpeg, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static String started(Activity screen) {
        return nextStarted(screen).getComponent().getClassName();
    }

    private static String opens(Activity screen, int button) {
        click(screen, button);
        return started(screen);
    }

    private String mario() throws Exception {
        return loginAs("mario@example.com", "mario123");
    }

    private ListView bannedList() throws Exception {
        api("/insert/ban", mario(), "comment_id=&testo=&user_id=2&ban=1");
        return start(BannedUsersActivity.class, new Intent()).findViewById(R.id.bannedListView);
    }

    private int marioLogin() throws Exception {
        return api("/user/login", null, "picocms_login_user=ag_mario@example.com&picocms_login_pass=mario123").getInt("success");
    }

    /** Picks a 40x30 red JPEG at uri through the screen's picker; the upload runs. */
    private static void pickImage(ProfileActivity profile, String uri) throws Exception {
        PickedImage.jpeg = File.createTempFile("pick", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(PickedImage.jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Robolectric.setupContentProvider(PickedImage.class, "test.pick");
        click(profile, R.id.changeProfileIv);
        shadowOf(profile).receiveResult(nextStarted(profile), Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
        settle();
    }

    @Test
    public void loginButtonLogsOutThenProfileImageNeedsLogin() throws Exception {
        mario();
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        TextView login = settings.findViewById(R.id.loginBtn);
        assertEquals("Logout", login.getText().toString());
        assertEquals(LoginActivity.class.getName(), opens(settings, R.id.loginBtn));
        assertEquals("Login", login.getText().toString());
        assertEquals("false", prefs.getString("isUserLogged", null));

        SettingsActivity loggedOut = start(SettingsActivity.class, new Intent());
        assertEquals("Login", ((TextView) loggedOut.findViewById(R.id.loginBtn)).getText().toString());
        click(loggedOut, R.id.changeProfileBtn);
        assertEquals("Devi essere loggato per poter accedere a questa sezione", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(loggedOut));
    }

    @Test
    public void deleteAccountAfterConfirmationEndsTheLogin() throws Exception {
        mario();
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        click(settings, R.id.deleteAccountBtn);
        assertTrue(dialogMessage().startsWith("Vuoi davvero eliminare il tuo account?"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, marioLogin());

        click(settings, R.id.deleteAccountBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogMessage().startsWith("Account eliminato correttamente."));
        assertEquals(0, marioLogin());
    }

    @Test
    public void deleteAccountWithoutValidSessionIsRefused() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        click(settings, R.id.deleteAccountBtn);
        assertEquals("Devi essere loggato prima di poter eliminare l'account", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(settings));

        prefs.edit().putString("token", "ended").commit();
        click(settings, R.id.deleteAccountBtn);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Devi effettuare il login", dialogMessage());
    }

    @Test
    public void otherButtonsOpenTheirScreensAndLinks() throws Exception {
        mario();
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        assertEquals(ProfileActivity.class.getName(), opens(settings, R.id.changeProfileBtn));
        for (int link : new int[] {R.id.otherAppsBtn, R.id.creditsBtn, R.id.privacyBtn}) {
            click(settings, link);
            assertEquals(Intent.ACTION_VIEW, nextStarted(settings).getAction());
        }
        click(settings, R.id.shareBtn);
        assertEquals(Intent.ACTION_SEND, nextStarted(settings).getAction());
        assertEquals(LanguageActivity.class.getName(), opens(settings, R.id.changeLanguageBtn));
        assertEquals(BannedUsersActivity.class.getName(), opens(settings, R.id.bannedUsersBtn));
    }

    @Test
    public void profileShowsTheServersPictureAndUploadsThePickedOne() throws Exception {
        String token = mario();
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        ImageView picture = profile.findViewById(R.id.changeProfileIv);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(0xFF9E9E9E, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(18, 18));

        for (String uri : new String[] {"content://test.pick/1", "content://test.pick/nocursor"}) {
            ShadowToast.reset();
            pickImage(profile, uri);
            assertEquals("Immagine del profilo modificata correttamente", ShadowToast.getTextOfLatestToast());
            try (InputStream in = new URL(api("/user/profile", token, "").getString("image")).openStream()) {
                Bitmap uploaded = BitmapFactory.decodeStream(in);
                assertEquals("40x30", uploaded.getWidth() + "x" + uploaded.getHeight());
            }
        }
    }

    @Test
    public void profileWithoutSessionAsksToLogin() throws Exception {
        String token = mario();
        ProfileActivity profile = start(ProfileActivity.class, new Intent());
        prefs.edit().putString("token", "ended").commit();
        pickImage(profile, "content://test.pick/1");
        assertEquals("Devi essere loggato per poter effettuare questa operazione", dialogMessage());
        assertTrue(api("/user/profile", token, "").getString("image").endsWith("/img/avatar/1.png"));

        prefs.edit().clear().commit();
        ProfileActivity loggedOut = start(ProfileActivity.class, new Intent());
        assertEquals("Devi essere loggato per poter effettuare questa operazione", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started(loggedOut));
    }

    @Test
    public void bannedUserIsListedAndRemovingTheBanEmptiesTheList() throws Exception {
        ListView list = bannedList();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Giulia Bianchi", ((TextView) row(list, 0).findViewById(R.id.banned_name)).getText().toString());

        row(list, 0).findViewById(R.id.removeBanBtn).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, api("/banned", prefs.getString("token", null), "").getJSONArray("rows").length());
    }

    @Test
    public void removingABanWithoutTheServerKeepsTheRowAndSaysSo() throws Exception {
        ListView list = bannedList();
        server.stop();
        row(list, 0).findViewById(R.id.removeBanBtn).performClick();
        settle();
        assertEquals("ERRORE DI RETE", dialogMessage());
        assertEquals(1, list.getAdapter().getCount());

        ListView offline = start(BannedUsersActivity.class, new Intent()).findViewById(R.id.bannedListView);
        assertEquals(0, offline.getAdapter().getCount());
    }
}
