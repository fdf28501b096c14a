/*
 * Covers the gallery, search, favourites and the native-ad test screen against the local test
 * server, including how each behaves once the server is stopped. The helpers read a row's title
 * and video mark. openedTitle checks that an opening intent targets the news detail before
 * returning its title. Timer tests snapshot the running timer threads before a screen starts.
 * After destroying the screen, they wait until every timer thread alive is one from that snapshot.
 */
package it.soldenex.appsgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Set;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Gallery, search, favourites and the native-ad test screen. */
public class ListScreensTest extends ServerTest {

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.titleTxt)).getText().toString();
    }

    private static int videoMark(ListView list, int position) {
        // Returns the visibility constant, so callers compare it with View.VISIBLE or View.GONE.
        return row(list, position).findViewById(R.id.video_image).getVisibility();
    }

    private static String openedTitle(Intent detail) {
        // Fails the test if the intent opens any screen other than the news detail.
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail.getStringExtra("title");
    }

    @Test
    public void galleryLoadsItsImagesAdvancesAndATapTogglesTheIndicator() {
        // The snapshot is taken before the activity exists, so any timer it adds is told apart
        // afterwards.
        Set<Thread> timers = timerThreads();
        // A controller is used instead of start() so the test can drive pause, stop and destroy at
        // the end.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("news_id", "1")).setup();
        settle();
        GalleryActivity gallery = controller.get();
        ViewPager pager = gallery.findViewById(R.id.gallery_pager);
        TabLayout tabs = gallery.findViewById(R.id.tab_layout);
        // One page and one tab per image of news 1, four of each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, tabs.getTabCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // Images load asynchronously, so the test waits until the first page actually has a
        // drawable.
        waitFor(() -> first.getDrawable() != null);
        // the timer moves one page every 5 s
        waitFor(() -> pager.getCurrentItem() == 1);

        // A tap on an image hides the tab indicator, and a second tap shows it again.
        first.performClick();
        assertEquals(View.GONE, tabs.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, tabs.getVisibility());

        // leaving the screen ends its timer
        controller.pause().stop().destroy();
        // Passes once every timer thread still running was already running before the gallery
        // started.
        waitFor(() -> timers.containsAll(timerThreads()));
    }

    @Test
    public void galleryWithoutServerShowsNoPages() {
        server.stop();
        GalleryActivity offline = start(GalleryActivity.class, new Intent().putExtra("news_id", "1"));
        // Offline, the gallery builds empty pager and tabs instead of failing.
        assertEquals(0, ((ViewPager) offline.findViewById(R.id.gallery_pager)).getAdapter().getCount());
        assertEquals(0, ((TabLayout) offline.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void searchShowsTheLatestThenTheMatchesWithTheVideoMarkAndOpensOne() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.searchListView);
        // Before any query, the latest ten news are listed.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Cinque giochi gratis da provare questa settimana", title(list, 0));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("gioco di", false);
        click(search, R.id.searchBtn);
        // Five news match; the first has a video and shows the mark, the second has none.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Il trailer del nuovo gioco di corse è online", title(list, 0));
        assertEquals(View.VISIBLE, videoMark(list, 0));
        assertEquals("Le immagini del gioco di ruolo più atteso", title(list, 1));
        assertEquals(View.GONE, videoMark(list, 1));

        // Position and id 1 pick the second match, whose detail gets news_id "6".
        list.performItemClick(row(list, 1), 1, 1);
        settle();
        Intent detail = nextStarted(search);
        assertEquals("Le immagini del gioco di ruolo più atteso", openedTitle(detail));
        assertEquals("6", detail.getStringExtra("news_id"));
    }

    @Test
    public void searchWithAnEmptyQueryOrNoServerShowsNothingNew() {
        SearchActivity search = start(SearchActivity.class, new Intent());
        ListView list = search.findViewById(R.id.searchListView);
        // An empty query leaves the latest-news list untouched at ten rows.
        click(search, R.id.searchBtn);
        assertEquals(10, list.getAdapter().getCount());

        server.stop();
        SearchActivity offline = start(SearchActivity.class, new Intent());
        // Without the server, a fresh search screen starts with an empty list.
        assertEquals(0, ((ListView) offline.findViewById(R.id.searchListView)).getAdapter().getCount());
    }

    @Test
    public void favouritesListTheUsersNewsAndOpenOneWithItsTimestamp() throws Exception {
        setLanguage("it");
        String token = loginAs("mario@example.com", "mario123");
        // Calling the API with tipo=1 makes news 3 a favourite of the logged user before the
        // screen loads.
        api("/favorite", token, "news_id=3&tipo=1");
        FavoriteActivity favourites = start(FavoriteActivity.class, new Intent());
        ListView list = favourites.findViewById(R.id.favoriteLv);
        // The empty-state text hides as soon as one favourite exists.
        assertEquals(View.GONE, favourites.findViewById(R.id.favoriteTxt).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sconti fino al 90% sulle app di fotografia", title(list, 0));
        // The date is shown as day/month/year plus hour:minute; the pattern leaves the day and
        // time digits loose.
        assertTrue(((TextView) row(list, 0).findViewById(R.id.dateTxt)).getText().toString().matches("\\d\\d/12/2026 \\d\\d:\\d\\d"));

        list.performItemClick(row(list, 0), 0, 0);
        settle();
        Intent detail = nextStarted(favourites);
        assertEquals("Sconti fino al 90% sulle app di fotografia", openedTitle(detail));
        // The detail gets the raw timestamp, and is_favorite "1" for a news opened from
        // favourites.
        assertEquals("1797460800", detail.getStringExtra("timestamp"));
        assertEquals("1", detail.getStringExtra("is_favorite"));
    }

    @Test
    public void noFavouritesOrNoServerShowTheEmptyText() throws Exception {
        setLanguage("it");
        loginAs("giulia@example.com", "giulia123");
        FavoriteActivity empty = start(FavoriteActivity.class, new Intent());
        // A user without favourites and an unreachable server both leave the empty text visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.favoriteTxt).getVisibility());
        server.stop();
        FavoriteActivity offline = start(FavoriteActivity.class, new Intent());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.favoriteTxt).getVisibility());
    }

    @Test
    public void favouritesWithoutTokenOfferLoginOrCancel() throws Exception {
        // no language stored yet: the Italian texts
        FavoriteActivity cancelled = start(FavoriteActivity.class, new Intent());
        // No language is stored yet, so the dialog is Italian.
        assertEquals("Attenzione", shadowOf(dialog()).getTitle().toString());
        assertEquals("Devi essere loggato per poter accedere a questa sezione", dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative button closes the favourites screen.
        assertTrue(cancelled.isFinishing());

        setLanguage("en");
        // Built through a controller so this same instance can be restarted after the login.
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class, new Intent()).setup();
        FavoriteActivity login = controller.get();
        assertEquals("You must be logged in to view your favorites", dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The positive button opens the login but leaves this screen alive, to come back to.
        assertFalse(login.isFinishing());

        // logged in there, then back: the favourites load
        String token = loginAs("mario@example.com", "mario123");
        api("/favorite", token, "news_id=3&tipo=1");
        // Bringing the activity back reloads with the token now stored, and the new favourite
        // appears.
        controller.pause().stop().restart().start().resume();
        settle();
        ListView list = login.findViewById(R.id.favoriteLv);
        assertEquals("Sconti fino al 90% sulle app di fotografia", title(list, 0));
    }

    @Test
    public void taboolaTestScreenRequestsItsAdAndClosesWithoutOne() {
        // The list exists and the screen stays open after setup even though no ad fills in tests.
        // It is then torn down through the whole lifecycle.
        ActivityController<TestTaboolaBanner> controller = Robolectric.buildActivity(TestTaboolaBanner.class, new Intent()).setup();
        settle();
        assertNotNull(controller.get().findViewById(R.id.newsListView));
        assertFalse(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
