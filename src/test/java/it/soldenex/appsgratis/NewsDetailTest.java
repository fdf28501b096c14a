/*
 * Checks the news detail screen against a running server. Each test opens a news item the way the
 * home list does: it taps a row of MainActivity's list and then starts NewsDetailActivity with the
 * intent that tap asked for. The tests then read the views, tap the buttons and check the intents
 * the screen starts. The favourite test also asks the API directly, and the last test checks the
 * opening counter on the shared App object.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

/** The detail screen, opened as the home list opens it. */
public class NewsDetailTest extends ServerTest {

    /** Taps the news in the home list and starts the detail screen with the intent the app built. */
    private NewsDetailActivity open(int row) {
        setLanguage("it");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = main.findViewById(R.id.newsListView);
        // The position and the id passed are both row. The tap does not bring up the detail screen
        // by itself, so its intent is taken with nextStarted and started explicitly.
        list.performItemClick(row(list, row), row, row);
        settle();
        return start(NewsDetailActivity.class, nextStarted(main));
    }

    /**
     * Reads the text now shown by the TextView with that id on the detail screen.
     */
    private static String text(NewsDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNewsWithItsParts() {
        prefs.edit().putString("firebase_token", "fb-token").commit();
        NewsDetailActivity detail = open(1);
        assertEquals("Cinque giochi gratis da provare questa settimana", text(detail, R.id.titleTxt));
        assertEquals("Giochi", text(detail, R.id.categoryTxt));
        assertEquals(Color.parseColor("#E53935"), ((TextView) detail.findViewById(R.id.categoryTxt)).getCurrentTextColor());
        // Only the month and year are fixed. Day, hour and minute only need two digits each.
        assertTrue(text(detail, R.id.dateTxt).matches("\\d\\d/12/2026 \\d\\d:\\d\\d"));
        assertTrue(text(detail, R.id.contentTxt).startsWith("Abbiamo scelto cinque giochi"));
        assertEquals("Commenti (3)", text(detail, R.id.commentsBtn));
        assertEquals("Scarica i giochi", text(detail, R.id.extLinkBtn));
        assertEquals("Puzzle Quest Lite", text(detail, R.id.appNameTxt));
        assertEquals(View.GONE, detail.findViewById(R.id.videoBtn).getVisibility());

        // four slideshow images with a Taboola slot after every second one (taboola_slide 2)
        ViewPager slideshow = detail.findViewById(R.id.slideshowPager);
        // The slideshow and the comment box each load on their own after the screen opens, so each
        // adapter is awaited before it is counted.
        waitFor(() -> slideshow.getAdapter() != null);
        // Four images with a slot after every second one gives positions 0 and 1 as images, 2 as a
        // slot, 3 and 4 as images, and 5 as a slot, so the count is 6 and position 2 holds the
        // Taboola view.
        assertEquals(6, slideshow.getAdapter().getCount());
        assertTrue(((View) slideshow.getAdapter().instantiateItem(slideshow, 2)).findViewById(R.id.taboola_view) != null);
        ListView chat = detail.findViewById(R.id.chatBoxListView);
        waitFor(() -> chat.getAdapter() != null);
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("Qualcuno ha provato lo sparatutto?", ((TextView) row(chat, 1).findViewById(R.id.commentTxt)).getText().toString());
        assertTrue(text(detail, R.id.onlineUsersTxt).startsWith("Online: "));
    }

    @Test
    public void buttonsOpenCommentsGalleryShareAndLinks() {
        NewsDetailActivity detail = open(1);
        // Each click starts one activity, and nextStarted takes those intents in the order they
        // were started.
        click(detail, R.id.commentsBtn);
        Intent comments = nextStarted(detail);
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("news_id"));
        click(detail, R.id.galleryBtn);
        assertEquals(GalleryActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
        click(detail, R.id.shareBtn);
        assertEquals(Intent.ACTION_SEND, nextStarted(detail).getAction());
        click(detail, R.id.extLinkBtn);
        assertEquals("https://www.example.com/giochi-gratis", nextStarted(detail).getDataString());
        click(detail, R.id.appBtn);
        assertEquals("https://play.example.com/puzzle-quest-lite", nextStarted(detail).getDataString());
    }

    @Test
    public void videoNewsOpensItsVideoAndHidesWhatItLacks() {
        // Row 4 is a video news with no gallery, slideshow, sponsor or external link, so only the
        // video button stays visible.
        NewsDetailActivity detail = open(4);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.videoBtn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.galleryBtn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.slideshowPager).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.sponsorLayout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.extLinkBtn).getVisibility());
        click(detail, R.id.videoBtn);
        assertEquals("https://video.example.com/trailer-corsa.mp4", nextStarted(detail).getDataString());
    }

    @Test
    public void favouriteToggleNeedsLoginAndFlipsOnTheServer() throws Exception {
        NewsDetailActivity detail = open(1);
        // Before any login, the star only shows a dialog, and its positive button leads to
        // LoginActivity.
        click(detail, R.id.favoriteImage);
        assertEquals("Devi essere loggato per poter aggiungere una news ai preferiti", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        // After login, the same screen flips the favourite. The server's is_favorite is read with
        // this token, because the detail answer reports it for the token's owner.
        String token = loginAs("mario@example.com", "mario123");
        View star = detail.findViewById(R.id.favoriteImage);
        click(detail, R.id.favoriteImage);
        assertTrue(star.isSelected());
        assertEquals("1", api("/news", token, "news_id=1").getString("is_favorite"));
        click(detail, R.id.favoriteImage);
        assertFalse(star.isSelected());
        assertEquals("0", api("/news", token, "news_id=1").getString("is_favorite"));
    }

    @Test
    public void interstitialCounterRestartsEveryNthOpening() {
        NewsDetailActivity first = open(2);
        // The first opening counts 1. With admob_interstitial_news set to 2, the second opening
        // reaches 2 and the counter restarts at 0.
        assertEquals(1, app.news_opened);
        app.admob_interstitial_news = 2;
        start(NewsDetailActivity.class, first.getIntent());
        assertEquals(0, app.news_opened);
    }
}
