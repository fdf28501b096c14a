package it.soldenex.appsgratis;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as Android does, under Robolectric, against the stub server, then
 * prints the texts on screen and writes target/screen.png. Run it with
 * mvn -B -q test -Dtest=RunApp [-Dlang=en|it|fr]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends ServerTest {

    @Test
    public void run() throws Exception {
        String lang = System.getProperty("lang");
        if (lang != null) {
            setLanguage(lang);
        }
        Activity shown = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        Intent next = nextStarted(shown);
        if (shown.isFinishing() && next != null) {
            shown = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // gives the image loaders time to fetch from the stub server
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);

        View window = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : texts(window)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
