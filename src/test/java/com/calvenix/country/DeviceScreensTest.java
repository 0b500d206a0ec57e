/*
 * Runs the app's device-side screens under Robolectric against the DeviceMedia provider. These are
 * the downloads and my-playlists pages reached through the navigation menu, and the offline
 * library's album, artist and playlist tabs. Rows are tapped with real touch events and filtered
 * through the toolbar search. For playback, the test starts the requested service by hand and
 * checks which file the shadow media player was given. setUp clears the static album, artist,
 * category and player state so that no test sees another's leftovers.
 */
package com.calvenix.country;

import static com.calvenix.country.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.SongAdapter;
import app.items.Album;
import app.items.Song;

import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.DownloadStore;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private Application app;
    private ShadowMediaPlayer played;

    @Before
    public void setUp() throws Exception {
        app = (Application) TestSupport.useServer();
        // Granted up front so that the screens' checks for storage permission pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppState.albums.clear();
        AppState.artists.clear();
        AppState.currentCategory = "";
        PlayerService.player = null;
        // Keeps the shadow of the most recently created player, which assertPlays reads the data
        // source from.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> played = shadow);
        DeviceMedia.register(true);
    }

    @Test
    public void downloadsListFilterPlayAndRefreshOnBusEvent() throws Exception {
        // Download files are created in <app name>/temp under external storage, and the list shows
        // a download only when its <id>.mp3 exists there.
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/temp");
        dir.mkdirs();
        DownloadStore store = new DownloadStore(app);
        // Four records are saved but only three files are made, so song 9 has no file and must not
        // appear.
        for (String id : new String[]{"1", "10", "12", "9"}) {
            store.addDownload(song(id, "Song " + id, TestSupport.serverUrl() + "audio/" + id + ".mp3"));
        }
        for (String id : new String[]{"1", "10", "12"}) {
            File f = new File(dir, id + ".mp3");
            f.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        MainActivity main = main(R.id.nav_downloads);
        RecyclerView rv = page(main, R.string.downloads).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rv.getAdapter() != null);
        // each download once, by its own file
        Set<String> ids = new TreeSet<>();
        // The ids go into a sorted set, so [1, 10, 12] is compared in string order. The count
        // check that follows catches any duplicate the set would hide.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ids.add(((SongAdapter) rv.getAdapter()).getItem(i).getId());
        }
        assertEquals("[1, 10, 12]", ids.toString());
        assertEquals(3, rv.getAdapter().getItemCount());
        // The query "song 10" matches only the title Song 10, which leaves one row.
        search(main, "song 10");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        tap(rv, 0);
        // The tapped download plays from its local file, not from its server url.
        assertPlays(new File(dir, "10.mp3").getPath());

        boolean[] changed = {false};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        // A sticky Album event serves as the refresh signal: the list must report a change, and
        // the event must be gone from the bus afterwards.
        BusProvider.getBus().postSticky(new Album("", "", "", ""));
        idle();
        assertTrue(changed[0]);
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));
    }

    @Test
    public void noDownloadsShowsNoSongsView() throws Exception {
        MainActivity main = main(R.id.nav_downloads);
        assertNoData(page(main, R.string.downloads), main.getString(R.string.err_no_songs_found));
    }

    @Test
    public void myPlaylistsAddIgnoringBlankFilterOpenAndPlay() throws Exception {
        MainActivity main = main(R.id.nav_myplaylist);
        View page = page(main, R.string.myplaylist);
        RecyclerView rv = page.findViewById(R.id.rv_myplaylist);
        assertNoData(page, main.getString(R.string.err_no_playlist_found));
        // A blank name leaves the dialog open, and a real name closes it.
        assertTrue(addPlaylist(page, "  ").isShowing());
        assertFalse(addPlaylist(page, "Road Trip").isShowing());
        addPlaylist(page, "Chill");
        assertEquals(2, rv.getAdapter().getItemCount());
        DownloadStore store = new DownloadStore(app);
        String url = TestSupport.serverUrl() + "audio/3.mp3";
        // Index 1 is Chill, the second playlist added, and it receives one song.
        store.addToPlaylist(store.loadPlaylists(true).get(1).getId(), song("3", "Creek", url), true);
        // Lower-case "chill" still finds Chill.
        search(main, "chill");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        tap(rv, 0);
        playFirst(main, SongByMyPlaylistActivity.class, "Chill", 1, url);
    }

    @Test
    public void libraryTabsLoadWhenFirstShownAndFilter() throws Exception {
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        RecyclerView albums = lib.findViewById(R.id.rv_albums);
        RecyclerView artists = lib.findViewById(R.id.rv_cat);
        waitFor(() -> albums.getAdapter() != null);
        // The albums tab loads at once and shows two albums made from three tracks. The artists
        // list has no adapter until its tab is shown.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertNull(artists.getAdapter());
        search(lib, "rain");
        // "rain" matches only album 32.
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        ((ViewPager) lib.findViewById(R.id.vp_offline_music)).setCurrentItem(1);
        waitFor(() -> artists.getAdapter() != null);
        // There are two artists, ids 7 and 8.
        assertEquals(2, artists.getAdapter().getItemCount());
        search(lib, "bo");
        waitFor(() -> artists.getAdapter().getItemCount() == 1);
        // the albums page whose view the pager made again shows its albums
        ((ViewPager) lib.findViewById(R.id.vp_offline_music)).setCurrentItem(2);
        idle();
        ((ViewPager) lib.findViewById(R.id.vp_offline_music)).setCurrentItem(0);
        // rv_albums is looked up again, because the page's earlier view was replaced.
        waitFor(() -> ((RecyclerView) lib.findViewById(R.id.rv_albums)).getAdapter() != null);
        assertTrue(lib.findViewById(R.id.rv_albums).isShown());
    }

    @Test
    public void albumOpensItsDeviceTracksWhichPlay() throws Exception {
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        RecyclerView albums = lib.findViewById(R.id.rv_albums);
        waitFor(() -> albums.getAdapter() != null);
        tap(albums, 0);
        // Album 31 holds tracks 101 and 103, so its list has two songs and the first one plays
        // 101's file.
        playFirst(lib, SongByOfflineActivity.class, "Dust", 2, DeviceMedia.path("101"));
    }

    @Test
    public void artistOpensItsDeviceTracks() throws Exception {
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        RecyclerView artists = lib.findViewById(R.id.rv_cat);
        ((ViewPager) lib.findViewById(R.id.vp_offline_music)).setCurrentItem(1);
        waitFor(() -> artists.getAdapter() != null);
        // Position 1 is artist 8, whose only track is 103.
        tap(artists, 1);
        playFirst(lib, SongByOfflineActivity.class, "Bo Lee", 1, DeviceMedia.path("103"));
    }

    @Test
    public void devicePlaylistAddedOpensItsTracksWhichPlay() throws Exception {
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ViewPager pager = lib.findViewById(R.id.vp_offline_music);
        pager.setCurrentItem(2);
        idle();
        // a playlist added elsewhere shows when the tab is shown again
        DownloadStore store = new DownloadStore(app);
        store.addPlaylist("Mine", false);
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        RecyclerView rv = lib.findViewById(R.id.rv_myplaylist);
        assertTrue(rv.isShown());
        // Zed is added through the dialog, so the tab now lists Mine and Zed.
        assertFalse(addPlaylist(pager, "Zed").isShowing());
        String[] t = DeviceMedia.TRACKS[1];
        store.addToPlaylist(store.loadPlaylists(false).get(0).getId(),
                new Song(t[0], t[4], t[5], t[3], DeviceMedia.path(t[0]), "", "", t[1], "", "0", "0", "0", "0", false), false);
        // Adding a song to Mine leaves the playlist count at two.
        assertEquals(2, rv.getAdapter().getItemCount());
        tap(rv, 0);
        // Mine sits at position 0, and it opens with its one song, which plays 102's file.
        playFirst(lib, SongByOFFPlaylistActivity.class, "Mine", 1, DeviceMedia.path("102"));
    }

    @Test
    public void noDeviceMusicShowsNoDataViews() throws Exception {
        // Registers the provider again with an empty table, replacing the full one from setUp.
        DeviceMedia.register(false);
        OfflineMusicActivity lib = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        ViewPager pager = lib.findViewById(R.id.vp_offline_music);
        // The empty message is looked for in the list's parent, not in the list itself.
        assertNoData((View) pager.findViewById(R.id.rv_albums).getParent(), lib.getString(R.string.err_no_albums_found));
        pager.setCurrentItem(1);
        assertNoData((View) pager.findViewById(R.id.rv_cat).getParent(), lib.getString(R.string.err_no_artist_found));
    }

    private MainActivity main(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the drawer item, and the idle then runs the main-looper work that follows, so
        // the chosen page is in place.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        idle();
        return main;
    }

    private static View page(MainActivity main, int title) {
        // Pages are found by a fragment tag equal to their title string.
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(title)).getView();
    }

    private static Song song(String id, String title, String url) {
        return new Song(id, "1", "Country", "Ann Hill", url, "", "", title, "", "0", "0", "0", "0", false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity activity, String query) {
        idle();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        SearchView view = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
        // The SearchView is expanded first and the query is set without submitting, so the text
        // reaches the screen as if it had been typed.
        view.setIconified(false);
        view.setQuery(query, false);
    }

    private static void tap(RecyclerView rv, int position) {
        idle();
        // findViewByPosition returns null for a row that is not laid out, so only positions on
        // screen can be tapped.
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the row's centre, at the same moment, make a single tap for the
        // list's gesture detector; the coordinates are relative to the RecyclerView.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Dialog addPlaylist(View page, String name) {
        page.findViewById(R.id.button_add_myplaylist).performClick();
        // This is the dialog the add button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
        dialog.findViewById(R.id.button_addplay_add).performClick();
        return dialog;
    }

    private static void assertNoData(View page, String message) throws Exception {
        // Waits until the empty message view exists, because it can appear only after loading.
        waitFor(() -> page.findViewById(R.id.tv_empty_msg) != null);
        assertEquals(message, ((TextView) page.findViewById(R.id.tv_empty_msg)).getText().toString());
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // getNextStartedActivity also removes the intent from the queue, so each started screen
        // can be checked only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    // opens the started song list, checks its title and size, taps the first song and checks it plays url
    private void playFirst(Activity from, Class<? extends SongListActivity> screen, String title, int size, String url) {
        // The started screen is built from the captured intent, so it receives the extras the tap
        // put there.
        SongListActivity list = Robolectric.buildActivity(screen, assertStarted(from, screen)).setup().get();
        assertEquals(title, list.getSupportActionBar().getTitle());
        RecyclerView rv = list.findViewById(R.id.rv_song_by_cat);
        assertEquals(size, rv.getAdapter().getItemCount());
        tap(rv, 0);
        assertPlays(url);
    }

    private void assertPlays(String url) {
        // The tap only requests PlayerService. The test starts it by hand with start id 1 and then
        // idles, so the service can set up and start its player.
        Intent play = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        idle();
        // The shadow captured in setUp belongs to the latest player created, so this checks the
        // file the service actually played.
        assertEquals(DataSource.toDataSource(url), played.getDataSource());
        assertTrue(PlayerService.player.isPlaying());
    }
}
