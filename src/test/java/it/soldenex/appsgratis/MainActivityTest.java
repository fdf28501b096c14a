/*
 * Tests the home screen against the local test server. It covers the first-run redirect, the news
 * list with its slider header, paging on scroll, the category filter, menu labels per language, ad
 * settings pulled from the server and the intents that open a news. Paging is triggered by calling
 * the list's own scroll listener, taken by reflection, instead of moving the list. Pages load in
 * the background. waitForRows polls until a count is reached, and waitASecond keeps the looper
 * running a full second so a page that should not come has time to show up before the assert.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home screen: first run, list, slider, filter, menu, ad settings, opening news. */
public class MainActivityTest extends ServerTest {

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.titleTxt)).getText().toString();
    }

    /** Scrolls to the bottom as a user does: the list's own scroll listener sees the last row, then idle. */
    private static void scrollToBottom(ListView list) {
        // mOnScrollListener is the private AbsListView field holding the listener the activity
        // set, and ListView offers no getter for it.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        // Reports the last three rows as visible; with 11 rows that is first visible 8, count 3,
        // total 11, so the last row shows.
        listener.onScroll(list, total - 3, 3, total);
        // Then reports the scroll as idle, as when a finger lifts.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void waitForRows(ListView list, int count) {
        waitFor(() -> list.getAdapter().getCount() == count);
    }

    /** Lets a second pass with the main looper running, for what should not come. */
    private static void waitASecond() {
        // The deadline comes from the wall clock, so waitFor keeps pumping the main looper for the
        // whole second.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private MainActivity home() {
        // A stored language skips the first-run redirect to the language screen.
        setLanguage("en");
        return start(MainActivity.class, new Intent());
    }

    @Test
    public void firstRunOpensLanguageScreen() {
        // No language is stored, so the home forwards to the language screen and finishes itself.
        MainActivity main = start(MainActivity.class, new Intent());
        assertEquals(LanguageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeListShowsDecodedNewsWithCategoryDateAndVideoMark() {
        ListView list = home().findViewById(R.id.newsListView);
        // row 0 is the slider header
        assertEquals(11, list.getAdapter().getCount());
        View row = row(list, 1);
        // Rows 1 to 10 hold the first page, with the newest news at row 1.
        assertEquals("Cinque giochi gratis da provare questa settimana", title(list, 1));
        TextView category = row.findViewById(R.id.categoryTxt);
        assertEquals("Giochi", category.getText().toString());
        // The category label gets its own colour along with its name.
        assertEquals(Color.parseColor("#E53935"), category.getCurrentTextColor());
        assertTrue(((TextView) row.findViewById(R.id.dateTxt)).getText().toString().matches("\\d\\d/12/2026 \\d\\d:\\d\\d"));
        assertEquals(View.GONE, row.findViewById(R.id.video_image).getVisibility());
        // Row 4 has a video, so its mark is visible.
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.video_image).getVisibility());
    }

    @Test
    public void scrollingToTheBottomLoadsPagesUpToTheLast() {
        ListView list = home().findViewById(R.id.newsListView);
        scrollToBottom(list);
        // a second stop at the bottom while that page is pending loads nothing more
        scrollToBottom(list);
        // The second page adds ten rows: 11 becomes 21.
        waitForRows(list, 21);
        waitASecond();
        // After the extra second the count is still 21, so the second bottom stop loaded no
        // duplicate page.
        assertEquals(21, list.getAdapter().getCount());
        // Row 12 is the second news of page two, after the header and rows 1 to 11.
        assertEquals("Pacchetto di icone gratis per pochi giorni", title(list, 12));
        scrollToBottom(list);
        // Page three holds five news: 21 becomes 26.
        waitForRows(list, 26);
        // pagine_totali is 3: past it nothing more loads
        scrollToBottom(list);
        waitASecond();
        assertEquals(26, list.getAdapter().getCount());
    }

    @Test
    public void resumeInAnotherMinuteReloadsTheFirstPage() {
        setLanguage("en");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        ListView list = controller.get().findViewById(R.id.newsListView);
        scrollToBottom(list);
        waitForRows(list, 21);
        // -1 matches no real minute, so the next resume sees a changed minute and reloads.
        controller.get().lastMinute = -1;
        controller.pause().resume();
        settle();
        // The reload keeps only page one: back to 11 rows.
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void sliderShowsTheNewestAndOpensTheTappedOne() {
        Set<Thread> timers = timerThreads();
        setLanguage("en");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        settle();
        MainActivity main = controller.get();
        ListView list = main.findViewById(R.id.newsListView);
        ViewPager pager = row(list, 0).findViewById(R.id.pager);
        // The slider holds the five newest news.
        assertEquals(5, pager.getAdapter().getCount());
        // The slider's timer moves to page 1 without any touch.
        waitFor(() -> pager.getCurrentItem() == 1);
        // false jumps without animation, so page 2 is current at once.
        pager.setCurrentItem(2, false);
        settle();
        View page = null;
        // The pager's children are not ordered by page, so the target page is picked by its title
        // rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.pagerTitle);
            if (title.getText().toString().startsWith("Sconti")) {
                page = title;
            }
        }
        page.performClick();
        settle();
        Intent detail = nextStarted(main);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped page opens news 3.
        assertEquals("3", detail.getStringExtra("news_id"));

        // closing the home screen ends the slider's timer
        controller.pause().stop().destroy();
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void categoryRowFiltersAndRowZeroRemovesTheFilter() {
        MainActivity main = home();
        ListView list = main.findViewById(R.id.newsListView);
        // after scrolling to the last page a category still starts from its first page
        scrollToBottom(list);
        waitForRows(list, 21);
        scrollToBottom(list);
        waitForRows(list, 26);
        click(main, R.id.menuToolbarIv);
        click(main, R.id.filterBtn);
        assertEquals(View.VISIBLE, main.findViewById(R.id.categoryRelativeLayout).getVisibility());
        ListView categories = main.findViewById(R.id.categoryListView);
        // row 0 removes the filter, then one row per category, the last one included
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("Offerte", ((TextView) row(categories, 3).findViewById(R.id.categoryTitle)).getText().toString());

        // The view argument is null, so the position alone has to select category 3.
        categories.performItemClick(null, 3, 3);
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.categoryRelativeLayout).getVisibility());
        // The filtered list is the header plus six news, all of category 3, and the category panel
        // closes.
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 1; i < 7; i++) {
            assertEquals("Offerte", ((TextView) row(list, i).findViewById(R.id.categoryTxt)).getText().toString());
        }

        categories.performItemClick(null, 0, 0);
        settle();
        // Row 0 drops the filter and reloads only page one, 11 rows, not the three pages loaded
        // before.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Nuova versione della tastiera con il tema scuro", title(list, 2));
    }

    @Test
    public void menuShowsLabelsOfTheLanguageAndReportsBugsByMail() {
        MainActivity main = home();
        // The menu starts hidden, and the toolbar icon opens it.
        assertEquals(View.GONE, main.findViewById(R.id.menuLayout).getVisibility());
        click(main, R.id.menuToolbarIv);
        assertEquals(View.VISIBLE, main.findViewById(R.id.menuLayout).getVisibility());
        // The label is English because home() stores "en".
        assertEquals("Report bug", ((TextView) main.findViewById(R.id.segnalaBtn)).getText().toString());
        click(main, R.id.segnalaBtn);
        Intent chooser = nextStarted(main);
        // The bug report goes out as a chooser wrapping a mail intent of type message/rfc822.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The settings entry opens the settings screen.
        click(main, R.id.settingsBtn);
        assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void menuLabelsFollowTheStoredLanguage() {
        setLanguage("fr");
        // Each screen started after setLanguage shows labels in the newly stored language.
        MainActivity french = start(MainActivity.class, new Intent());
        assertEquals("Rechercher", ((TextView) french.findViewById(R.id.searchBtn)).getText().toString());
        setLanguage("it");
        MainActivity italian = start(MainActivity.class, new Intent());
        assertEquals("Segnala bug", ((TextView) italian.findViewById(R.id.segnalaBtn)).getText().toString());
    }

    @Test
    public void adSettingsAreAppliedAndStored() {
        // Both counters are zeroed first, so the asserts below can only pass once the loaded
        // settings overwrite them.
        app.admob_interstitial_news = 0;
        app.facebook_intersitial_comments = 0;
        ListView list = home().findViewById(R.id.newsListView);
        assertEquals(3, app.admob_interstitial_news);
        assertEquals(3, app.facebook_intersitial_comments);
        // The same values are stored in preferences as strings, along with the slide setting "2".
        assertEquals("3", prefs.getString("admob_interstitial_count", null));
        assertEquals("3", prefs.getString("facebook_interstitial_count", null));
        assertEquals("2", prefs.getString("taboola_slide", null));
        // no ad fills here, and the list works on
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void listRowOpensTheDetailWithItsExtras() {
        MainActivity main = home();
        ListView list = main.findViewById(R.id.newsListView);
        // Position 4 is the fourth news because row 0 is the slider header.
        list.performItemClick(row(list, 4), 4, 4);
        settle();
        Intent detail = nextStarted(main);
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Il trailer del nuovo gioco di corse è online", detail.getStringExtra("title"));
        // trim leaves only the text itself to compare.
        assertEquals("Guarda il trailer: piste notturne e auto d'epoca.", detail.getStringExtra("contenuto").trim());
        assertEquals("https://video.example.com/trailer-corsa.mp4", detail.getStringExtra("video"));
        assertEquals("1797439500", detail.getStringExtra("timestamp"));
        // The raw timestamp and is_favorite "0" pass through as strings.
        assertEquals("0", detail.getStringExtra("is_favorite"));
    }

    @Test
    public void pushWithImageActivityOpensThatNews() {
        setLanguage("it");
        // An intent with activity "image" and a news id makes the home open that news's detail
        // right away.
        Intent push = new Intent().putExtra("activity", "image").putExtra("id", "5");
        MainActivity main = start(MainActivity.class, push);
        Intent detail = nextStarted(main);
        assertEquals("Un'app per organizzare la spesa in famiglia", detail.getStringExtra("title"));
    }

    @Test
    public void unknownNewsOpensNothing() {
        setLanguage("it");
        MainActivity main = start(MainActivity.class, new Intent().putExtra("activity", "image").putExtra("id", "99"));
        // Id 99 matches no news, so nothing is started, and the home still builds its list.
        assertNull(nextStarted(main));
        assertNotNull(main.findViewById(R.id.newsListView));
    }
}
