/*
 * Checks that on the language screen the last card clicked wins: after French then English, saving
 * stores "en", stores "true" under language_set and starts the home screen.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

/** Choosing the language after the first start. */
public class LanguageActivityTest extends ServerTest {

    @Test
    public void savingAChosenCardStoresItAndOpensTheHome() {
        LanguageActivity language = start(LanguageActivity.class, new Intent());
        click(language, R.id.frenchRelative);
        click(language, R.id.englishRelative);
        click(language, R.id.saveBtn);
        assertEquals("en", prefs.getString("language_selected", null));
        assertEquals("true", prefs.getString("language_set", null));
        assertEquals(MainActivity.class.getName(), nextStarted(language).getComponent().getClassName());
    }
}
