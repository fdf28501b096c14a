package it.soldenex.appsgratis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.soldenex.appsgratis.utils.App;
import picoapi.PicoApiServer;

/**
 * Starts the stub backend on a free loopback port for each test, points App.url at it, and waits
 * for the app's tasks as BUILD.md says: a little sleep, then the main looper runs what they posted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected PicoApiServer server;
    protected App app;
    protected SharedPreferences prefs;
    protected Path mailFile;

    @Before
    public void startServer() throws IOException {
        mailFile = Files.createTempFile("mail", ".txt");
        server = new PicoApiServer(0, Path.of("stubs/server/seed.txt"), mailFile);
        server.start();
        app = (App) RuntimeEnvironment.getApplication();
        app.url = "http://127.0.0.1:" + server.port();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An installed app is signed; MainActivity logs the signature's digest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        Files.deleteIfExists(mailFile);
    }

    /** Runs the main looper until done holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The java.util.Timer threads alive now. */
    protected static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** Starts the activity as Android does and waits until its tasks have answered. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Lets running tasks finish: waits until no progress dialog is showing. */
    protected static void settle() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Clicks the view and lets the tasks it started finish. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The last alert the app showed (progress dialogs left out), or null. */
    protected static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the last alert and lets the tasks it started finish. */
    protected static void press(int which) {
        dialog().getButton(which).performClick();
        settle();
    }

    protected static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Row position of the list built the way the ListView builds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the TextViews (buttons too) under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Posts to the stub server as the app's tasks do, for setup and for reading its state. */
    protected JSONObject api(String path, String token, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.url + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) {
            connection.setRequestProperty("PICOAPI-ACCESS-TOKEN", token);
        }
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the seeded user in on the server and stores the session as LoginActivity does. */
    protected String loginAs(String mail, String password) throws Exception {
        String token = api("/user/login", null, "picocms_login_user=ag_" + mail + "&picocms_login_pass=" + password).getString("token");
        prefs.edit().putString("token", token).putString("isUserLogged", "true").putString("email", mail).commit();
        return token;
    }

    protected void setLanguage(String language) {
        prefs.edit().putString("language_selected", language).putString("language_set", "true").commit();
    }
}
