/*
 * Drives the app's online screens under Robolectric against the server that TestSupport.useServer
 * sets up, checking rows, navigation, searches, paging, playback queues and error views. setUp
 * routes AsyncTask work through a wrapper that counts started tasks in requests and finished ones
 * in done, so settle can wait for background loads and pagesAfterOffline can count page requests.
 * Most tests call start first, which builds MainActivity and waits for Home's song row. Helpers
 * then find screens by fragment tag, wait for lists to fill, tap rows and check the activity or
 * service start that follows. AppState is static and shared, so setUp clears its queue and
 * category before each test.
 */
package com.calvenix.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.SongAdapter;
import app.items.Song;
import com.calvenix.utils.AppState;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.SessionManager;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import common.app.items.UserInfo;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest {

    private MainActivity main;
    /**
     * requests counts tasks handed to the executor and done counts those that returned; the two
     * are equal only when no background load is in flight, which is what settle waits for.
     */
    private final AtomicInteger requests = new AtomicInteger(), done = new AtomicInteger();
    /**
     * The network info saved by offline(true) and put back by offline(false).
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        AppState.playlist.clear();
        AppState.currentCategory = "";
        // Each task is counted on submission, then run on the real thread pool so network calls
        // leave the main thread, and counted in done only after run returns.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            requests.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                r.run();
                done.incrementAndGet();
            });
        });
    }

    private void start() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's song row reaching 10 rows marks the first load as finished, so each test starts
        // from a filled screen.
        rows("Home", R.id.rv_home_songs, 10);
    }

    /**
     * An Activity gives its window's decor view; any other argument is taken as a fragment tag,
     * and a missing fragment gives null so the waits below keep polling.
     */
    private View view(Object at) {
        if (at instanceof Activity) {
            return ((Activity) at).getWindow().getDecorView();
        }
        Fragment f = main.getSupportFragmentManager().findFragmentByTag((String) at);
        return f == null ? null : f.getView();
    }

    /** The list id inside the fragment tagged at (or activity at) once it shows n rows. */
    private RecyclerView rows(Object at, int id, int n) throws Exception {
        // A one-slot array lets the lambda store the list it finds, since a lambda cannot assign a
        // local variable.
        RecyclerView[] rv = new RecyclerView[1];
        // Beyond the item count, the list must have laid out child rows and be shown, so the taps
        // that follow find bound view holders.
        TestSupport.waitFor(() -> view(at) != null && (rv[0] = view(at).findViewById(id)).getAdapter() != null
                && rv[0].getAdapter().getItemCount() == n && rv[0].getChildCount() > 0 && rv[0].isShown());
        return rv[0];
    }

    /** Waits until every request has been answered. */
    private void settle() throws Exception {
        TestSupport.waitFor(() -> done.get() == requests.get());
        // Finished tasks post their results to the paused main looper, so it is idled to apply
        // them.
        idle();
    }

    /**
     * Reads a TextView by id from the latest dialog Robolectric recorded.
     */
    private static String dialog(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView rv, int pos) {
        // Touches the middle of the row through the RecyclerView itself, so the tap goes through
        // the list's touch handling as a finger would.
        View c = rv.findViewHolderForAdapterPosition(pos).itemView;
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        // ACTION_DOWN at time 0 and ACTION_UP 10 ms later at the same point make one short tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps a song row and checks PlayerService was started for the queue (n songs, from key). */
    private static void plays(Activity a, RecyclerView rv, int pos, int n, String key) {
        // Clearing earlier starts makes getNextStartedService return the one this tap causes.
        shadowOf(a).clearStartedServices();
        // Scrolling to pos and idling binds a holder for that row; a row off screen has none.
        rv.scrollToPosition(pos);
        idle();
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());
        // The queue is the whole list of n songs, with the play position at the tapped row.
        assertEquals(n, AppState.playlist.size());
        assertEquals(pos, AppState.playPosition);
        if (key != null) {
            assertEquals(key, AppState.currentCategory);
        }
    }

    /** The next started activity: its class, then the extras type, id, name. */
    private static Intent opened(Activity a, Class<?> c, String... extras) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Extras are checked in this order, so one value checks only type and none checks only the
        // class.
        String[] keys = {"type", "id", "name"};
        for (int k = 0; k < extras.length; k++) {
            assertEquals(extras[k], i.getStringExtra(keys[k]));
        }
        return i;
    }

    private void shown(String tag) {
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
    }

    /** Only the screen tagged tag can be seen and touched: a screen still shown under it lies below its opaque view, which takes the taps. */
    private void onTop(String tag) {
        idle();
        // R.id.fragment holds each screen's view; later children draw above earlier ones.
        ViewGroup screens = main.findViewById(R.id.fragment);
        View top = view(tag);
        assertTrue(top.isShown());
        for (int i = 0; i < screens.getChildCount(); i++) {
            // Any other visible screen must sit at a lower index than top, while top is clickable
            // with an opaque background, so it hides the one beneath and takes its taps.
            if (screens.getChildAt(i) != top && screens.getChildAt(i).isShown()) {
                assertTrue(i < screens.indexOfChild(top) && top.isClickable()
                        && top.getBackground().getOpacity() == PixelFormat.OPAQUE);
            }
        }
    }

    private void search(String text, boolean submit) {
        // The menu is rebuilt and the looper idled so the toolbar holds the current screen's
        // search item.
        main.invalidateOptionsMenu();
        idle();
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, submit);
        idle();
    }

    private void drawer(int id) {
        // Runs the drawer item's action as if it were chosen, then idles so the fragment change
        // lands.
        main.navigationView.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void tab(int i) {
        ((SpaceNavigationView) main.findViewById(R.id.space)).selectItem(i);
        idle();
    }

    private static String error(View root) throws Exception {
        // Waits for the empty-state message to be shown under root and returns its text.
        TestSupport.waitFor(() -> root.findViewById(R.id.tv_empty_msg) != null && root.findViewById(R.id.tv_empty_msg).isShown());
        return ((TextView) root.findViewById(R.id.tv_empty_msg)).getText().toString();
    }

    private static void scroll(RecyclerView rv) {
        // Moving up 50 px first makes the 5000 px move down a real scroll even when the list
        // already sits at its bottom.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 5000);
        idle();
    }

    /** A scroll while offline asks for nothing; back online, the next scroll asks for the next page. */
    private void pagesAfterOffline(RecyclerView rv) throws Exception {
        // No task is in flight here, so the count taken below reflects only the new scroll.
        settle();
        offline(true);
        // Offline, this scroll must start no task.
        scroll(rv);
        offline(false);
        int n = requests.get();
        scroll(rv);
        settle();
        // Exactly one new request after the online scroll, e.g. 7 before gives 8 after; a page
        // asked while offline, or asked twice, breaks this.
        assertEquals(n + 1, requests.get());
    }

    /** Takes the network away, or gives back the one taken. */
    private void offline(boolean off) {
        // offline(true) must come first: it saves the active info that offline(false) puts back,
        // and without it null would stay.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        if (off) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    @Test
    public void homeShowsServerRowsAndOpensItems() throws Exception {
        // Three songs R1 to R3 are saved as recent before MainActivity starts, so Home's recent
        // row loads 3 rows.
        DownloadStore store = new DownloadStore(TestSupport.useServer());
        for (int i = 1; i <= 3; i++) {
            store.addRecent(new Song("" + i, "1", "", "", "", "", "", "R" + i, "", "", "", "", "", false));
        }
        start();
        rows("Home", R.id.rv_home_recent, 3);
        // Album row 0 holds album 5, Tennessee Sundown, on this server.
        RecyclerView albums = rows("Home", R.id.rv_home_albums, 5);
        tap(albums, 0);
        opened(main, SongByCatActivity.class, "Albums", "5", "Tennessee Sundown");
        ViewPager banners = main.findViewById(R.id.viewPager_home);
        // Two banners; the first opens SongByCatActivity with its 4 songs in the songs extra.
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        Intent banner = opened(main, SongByCatActivity.class, "Banner");
        assertEquals(4, ((java.util.List<?>) banner.getSerializableExtra("songs")).size());
        // Row 2 of the 10 trending songs queues all 10 at position 2 under key trend.
        plays(main, rows("Home", R.id.rv_home_songs, 10), 2, 10, "trend");
        RecyclerView recent = rows("Home", R.id.rv_home_recent, 3);
        plays(main, recent, 1, 3, "recent");
        // playing reorders the recents; the row loaded again plays the song tapped in it
        store.addRecent(AppState.playlist.get(1));
        // Reselecting the Home tab reloads its rows, so the recent row is rebuilt from the store.
        tab(0);
        recent = rows("Home", R.id.rv_home_recent, 3);
        plays(main, recent, 1, 3, "recent");
        // Row 1's song and queue slot 1 must hold the same song after the reorder.
        assertEquals(((SongAdapter) recent.getAdapter()).getItem(1).getId(), AppState.playlist.get(1).getId());
        // Artist row 1 opens the Albums screen inside MainActivity, headed by that artist's name.
        tap(rows("Home", R.id.rv_home_artist, 4), 1);
        shown("Albums");
        assertEquals("Lila Mae Carter", ((TextView) view("Albums").findViewById(R.id.tv_artist)).getText());
    }

    @Test
    public void homeViewAllLinksOpenTheirScreens() throws Exception {
        start();
        View home = view("Home");
        // Each link is clicked, its screen and title checked, then back returns to Home for the
        // next link.
        int[] links = {R.id.tv_home_artist_all, R.id.tv_home_albums_all, R.id.tv_home_songs_all};
        String[] tags = {"Artists", "Albums", "All Songs"};
        for (int i = 0; i < 3; i++) {
            home.findViewById(links[i]).performClick();
            shown(tags[i]);
            assertEquals(tags[i], main.getSupportActionBar().getTitle());
            main.onBackPressed();
        }
        // Recently Played is only checked as shown, not for its title.
        home.findViewById(R.id.tv_home_recent_all).performClick();
        shown("Recently Played");
    }

    @Test
    public void homeWithoutNetworkRetries() throws Exception {
        // Offline before the activity is built, so Home's first load meets no network.
        offline(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View home = view("Home");
        assertEquals(main.getString(R.string.err_internet_not_conn), error(home));
        // Home's content layout stays hidden while the error shows.
        assertEquals(View.GONE, home.findViewById(R.id.ll_home).getVisibility());
        offline(false);
        // Back online, the retry button loads Home again.
        home.findViewById(R.id.btn_empty_try).performClick();
        rows("Home", R.id.rv_home_songs, 10);
    }

    @Test
    public void searchShowsSectionsWithCountsAndOpensResults() throws Exception {
        start();
        search("gravel road", true);
        // gravel road matches one song.
        rows("Search", R.id.rv_search_songs, 1);
        search("the", true);
        View v = view("Search");
        RecyclerView songs = rows("Search", R.id.rv_search_songs, 2);
        int[] counts = {R.id.tv_search_songs_tot, R.id.tv_search_artist_tot, R.id.tv_search_albums_tot};
        for (int id : counts) {
            // For the, the song count shows (2) and the artist and album counts show (1).
            assertEquals(id == counts[0] ? "(2)" : "(1)", ((TextView) v.findViewById(id)).getText());
        }
        // Row 1 queues both found songs under key search.
        plays(main, songs, 1, 2, "search");
        tap(rows("Search", R.id.rv_search_artist, 1), 0);
        opened(main, SongByCatActivity.class, "Artists", "3", "The Dusty Road Band");
        tap(rows("Search", R.id.rv_search_albums, 1), 0);
        opened(main, SongByCatActivity.class, "Albums", "4", "Dust on the Boots");
        search("blue", true);
        rows("Search", R.id.rv_search_songs, 1);
        // blue finds a song but no artist or album, so those two sections are hidden.
        assertEquals(View.GONE, v.findViewById(R.id.ll_search_artist).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_search_albums).getVisibility());
        search("zzz", true);
        assertEquals(main.getString(R.string.err_no_data_found), error(v));
        // With no results the section links still open the full search screens; each must lie on
        // top, and back must bring Search on top with its title.
        int[] links = {R.id.tv_search_songs_all, R.id.tv_search_artist, R.id.tv_search_albums};
        String[] tags = {"Search Songs", "Search Artists", "Search Albums"};
        for (int i = 0; i < 3; i++) {
            v.findViewById(links[i]).performClick();
            onTop(tags[i]);
            main.onBackPressed();
            onTop("Search");
            assertEquals("Search", main.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void songSearchPagesStopsAtEmptyPageAndRestarts() throws Exception {
        start();
        search("s", true);
        // s matches 15 songs: Search shows all 15, while Search Songs pages them 10 at a time.
        rows("Search", R.id.rv_search_songs, 15);
        view("Search").findViewById(R.id.tv_search_songs_all).performClick();
        RecyclerView rv = rows("Search Songs", R.id.rv_latest, 10);
        scroll(rv);
        rows("Search Songs", R.id.rv_latest, 15);
        settle();
        int n = requests.get();
        // After 15 rows, this scroll asks one more page, which comes back empty; the scroll after
        // it asks nothing, so the two add one request.
        scroll(rv);
        settle();
        scroll(rv);
        settle();
        assertEquals(n + 1, requests.get());
        // A new query restarts the list with 2 rows, queued under key searchthe.
        search("the", true);
        plays(main, rows("Search Songs", R.id.rv_latest, 2), 1, 2, "searchthe");
    }

    @Test
    public void albumsGridPagesSearchesAndOpens() throws Exception {
        // 5 albums are one part page, so no loading row shows; scrolling asks page 2 once, which is empty
        start();
        drawer(R.id.nav_albums);
        RecyclerView grid = rows("Albums", R.id.rv_albums, 5);
        // Once page 2 has come back empty, this scroll asks nothing more.
        pagesAfterOffline(grid);
        int n = requests.get();
        scroll(grid);
        settle();
        assertEquals(n, requests.get());
        tap(grid, 1);
        opened(main, SongByCatActivity.class, "Albums", "2", "Porch Light Hymns");
        search("s", true);
        // Submitting s from the Albums screen opens Search Albums, which pages the same way.
        pagesAfterOffline(rows("Search Albums", R.id.rv_albums, 5));
        // an answer that comes after a new query was asked for the old one
        SearchView query = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search).getActionView();
        // Sleeping instead of settle lets the old query's task finish without idling the main
        // looper, so its answer is still queued when road is submitted.
        query.setQuery("s", true);
        while (done.get() < requests.get()) {
            Thread.sleep(10);
        }
        // When the looper runs, the list must show road's one album, not the five the earlier
        // answer carries.
        query.setQuery("road", true);
        tap(rows("Search Albums", R.id.rv_albums, 1), 0);
        opened(main, SongByCatActivity.class, "Albums", "1", "Gravel Roads");
        // Search Albums still lies on top after the album opens; the drawer then brings Albums
        // back on top.
        onTop("Search Albums");
        drawer(R.id.nav_albums);
        rows("Albums", R.id.rv_albums, 5);
        onTop("Albums");
    }

    @Test
    public void artistsGridSearchesAndOpensAlbumsByArtist() throws Exception {
        start();
        drawer(R.id.nav_artist);
        // Artist row 3 opens Albums for Cody Wheeler; back returns Artists on top with its title.
        tap(rows("Artists", R.id.rv_cat, 4), 3);
        onTop("Albums");
        assertEquals("Cody Wheeler", ((TextView) view("Albums").findViewById(R.id.tv_artist)).getText());
        main.onBackPressed();
        onTop("Artists");
        assertEquals("Artists", main.getSupportActionBar().getTitle());
        search("the", true);
        rows("Search Artists", R.id.rv_cat, 1);
        // the matches 1 artist and a matches 3, whose row 0 is Hank Dalton.
        search("a", true);
        tap(rows("Search Artists", R.id.rv_cat, 3), 0);
        shown("Albums");
        View v = view("Albums");
        assertEquals("Hank Dalton", ((TextView) v.findViewById(R.id.tv_artist)).getText());
        // The all-songs link opens that artist's song list, and album row 1 opens album 5.
        v.findViewById(R.id.ll_artist_all_songs).performClick();
        opened(main, SongByCatActivity.class, "Artists", "1", "Hank Dalton");
        tap(rows("Albums", R.id.rv_albums, 2), 1);
        opened(main, SongByCatActivity.class, "Albums", "5", "Tennessee Sundown");
        drawer(R.id.nav_artist);
        rows("Artists", R.id.rv_cat, 4);
        onTop("Artists");
    }

    @Test
    public void categoriesTabFiltersAndOpensCategory() throws Exception {
        start();
        tab(2);
        // Categories shows 4 rows and pages like the other lists.
        pagesAfterOffline(rows("Categories", R.id.rv_cat, 4));
        // Without submit, the text blue filters the loaded rows down to Bluegrass.
        search("blue", false);
        tap(rows("Categories", R.id.rv_cat, 1), 0);
        opened(main, SongByCatActivity.class, "Categories", "2", "Bluegrass");
    }

    @Test
    public void songListsPageFilterAndPlayTheirList() throws Exception {
        start();
        tab(3);
        // Latest grows to 20 rows once its second page loads, and row 12 queues all 20 under key
        // lat.
        pagesAfterOffline(rows("Latest", R.id.rv_latest, 10));
        plays(main, rows("Latest", R.id.rv_latest, 20), 12, 20, "lat");
        // sun, not submitted, leaves 3 matching rows.
        search("sun", false);
        rows("Latest", R.id.rv_latest, 3);
        drawer(R.id.nav_allsongs);
        plays(main, rows("All Songs", R.id.rv_latest, 10), 0, 10, "all");
        // Favourites are read for user 1, which has 2 on this server.
        AppState.userInfo = new UserInfo("1", "Jo", "", "", "", "normal");
        drawer(R.id.nav_favourite);
        plays(main, rows("Favourite", R.id.rv_latest, 2), 1, 2, "fav");
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void artistListsOnASmallScreenPageAgainAfterOffline() throws Exception {
        start();
        drawer(R.id.nav_artist);
        pagesAfterOffline(rows("Artists", R.id.rv_cat, 4));
        tap(rows("Artists", R.id.rv_cat, 4), 3);
        pagesAfterOffline(rows("Albums", R.id.rv_albums, 1));
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void favouritesOnASmallScreenPageAgainAfterOffline() throws Exception {
        start();
        AppState.userInfo = new UserInfo("1", "Jo", "", "", "", "normal");
        drawer(R.id.nav_favourite);
        pagesAfterOffline(rows("Favourite", R.id.rv_latest, 2));
    }

    @Test
    public void songListsShowBlockedAndUnauthorizedDialogs() throws Exception {
        // user 2 is blocked ("-2": info dialog), user 99 unknown ("-1": unauthorized dialog)
        start();
        AppState.userInfo = new UserInfo("2", "Bo", "", "", "", "normal");
        tab(3);
        settle();
        // The blocked reply shows an info dialog titled with the app name.
        assertEquals(main.getString(R.string.app_name), dialog(R.id.alertTitle));
        assertEquals("Your account has been blocked", dialog(android.R.id.message));
        AppState.userInfo = new UserInfo("99", "X", "", "", "", "normal");
        drawer(R.id.nav_favourite);
        settle();
        // The unknown user's Favourite load shows the unauthorized dialog.
        assertEquals(main.getString(R.string.error_unauth_access), dialog(R.id.alertTitle));
    }

    @Test
    public void playlistsFilterAndOpenServerPlaylistSongs() throws Exception {
        start();
        drawer(R.id.nav_playlist);
        // The 3 server playlists filter to one for camp.
        rows("Playlist", R.id.rv_albums, 3);
        search("camp", false);
        tap(rows("Playlist", R.id.rv_albums, 1), 0);
        Intent i = opened(main, SongByServerPlaylistActivity.class, "Playlist");
        // Robolectric only records the started intent, so it is used to build the playlist
        // activity here.
        SongByServerPlaylistActivity a = Robolectric.buildActivity(SongByServerPlaylistActivity.class, i).setup().get();
        assertEquals("Campfire Favourites", a.getSupportActionBar().getTitle());
        // Row 3 queues the playlist's 6 songs under key Playlist2, type and id joined as in
        // Albums5 below.
        plays(a, rows(a, R.id.rv_song_by_cat, 6), 3, 6, "Playlist2");
    }

    /**
     * Opens SongByCatActivity directly with the type, id and name extras the screens above pass.
     */
    private static SongByCatActivity byCat(String type, String id, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", type).putExtra("id", id).putExtra("name", name);
        return Robolectric.buildActivity(SongByCatActivity.class, i).setup().get();
    }

    @Test
    public void songByCatListsCategoryArtistAlbumAndBannerSongs() throws Exception {
        // Each case is type, id, name and the expected song count.
        String[][] cases = {{"Categories", "1", "Classic Country", "8"}, {"Artists", "2", "Lila Mae Carter", "6"},
                {"Albums", "5", "Tennessee Sundown", "6"}};
        SongByCatActivity a = null;
        for (String[] c : cases) {
            a = byCat(c[0], c[1], c[2]);
            rows(a, R.id.rv_song_by_cat, Integer.parseInt(c[3]));
            assertEquals(c[2], a.getSupportActionBar().getTitle());
        }
        // a is the album case here; row 4 of its 6 songs queues under key Albums5.
        plays(a, rows(a, R.id.rv_song_by_cat, 6), 4, 6, "Albums5");
        // Two songs from that queue become a Banner list passed in the songs extra, with isPush
        // set.
        ArrayList<Song> songs = new ArrayList<>(AppState.playlist.subList(0, 2));
        Intent i = new Intent(a, SongByCatActivity.class).putExtra("type", "Banner").putExtra("id", "1")
                .putExtra("name", "New").putExtra("songs", songs).putExtra("isPush", true);
        a = Robolectric.buildActivity(SongByCatActivity.class, i).setup().get();
        rows(a, R.id.rv_song_by_cat, 2);
        // Back from a list opened with isPush starts MainActivity.
        a.onBackPressed();
        opened(a, MainActivity.class);
    }

    @Test
    public void listsShowNoNetworkServerDownAndEmptyViews() throws Exception {
        start();
        // Points the app at port 1 on this machine so requests fail, which the lists report as a
        // server error.
        new SessionManager(main).setServerUrl("http://127.0.0.1:1/");
        String down = main.getString(R.string.err_server);
        tab(0);
        assertEquals(down, error(view("Home")));
        search("the", true);
        assertEquals(down, error(view("Search")));
        drawer(R.id.nav_allsongs);
        assertEquals(down, error(view("All Songs")));
        assertEquals(down, error(view(byCat("Albums", "1", "Gravel Roads"))));
        // Restores the working server before the offline and empty checks.
        TestSupport.useServer();
        offline(true);
        drawer(R.id.nav_albums);
        assertEquals(main.getString(R.string.err_internet_not_conn), error(view("Albums")));
        offline(false);
        // Back online, Favourite for the current user lists no songs and shows the empty message.
        drawer(R.id.nav_favourite);
        assertEquals(main.getString(R.string.err_no_songs_found), error(view("Favourite")));
    }
}
