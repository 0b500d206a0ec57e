/*
 * Checks playback end to end: screens queue songs and send intents to PlayerService, and deliver
 * hands each one to a PlayerService built for it, as the system would. The service's player and
 * paused flag are static, so these instances share one player; ShadowMediaPlayer's create listener
 * keeps the newest MediaPlayer in mp for checks on its source, position and state. setUp resets
 * AppState, builds MainActivity, waits for Home to queue songs and delivers the first play. reset
 * also runs after each test and clears EventBus's default instance so screens from earlier tests
 * stay off the bus.
 */
package com.calvenix.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SongAdapter;
import app.items.Album;
import app.items.Song;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.NetworkUtils;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import common.app.items.UserInfo;

import java.io.File;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Kept so a test can pause, stop and destroy MainActivity.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity main;
    /**
     * The newest MediaPlayer any code created, set by the create listener.
     */
    private MediaPlayer mp;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.useServer();
        reset();
        // Set before the activity starts, so the player created for the first play is captured.
        ShadowMediaPlayer.setCreateListener((p, s) -> mp = p);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        // Home fills the queue from a background task; the wait ends once it holds a song.
        TestSupport.waitFor(() -> AppState.playlist.size() > 0);
        deliver();
    }

    // an empty queue, a guest and a new bus without earlier tests' screens, before and after each test
    @After
    public void reset() {
        AppState.playlist.clear();
        AppState.currentCategory = "";
        AppState.playRequested = false;
        AppState.isOnline = true;
        AppState.userInfo = new UserInfo("guest", "Guest", "", "", "", "");
        AppState.isLogged = false;
        PlayerService.player = null;
        PlayerService.paused = true;
        // With the field null, the next EventBus.getDefault builds a new bus without old
        // subscribers or sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    // runs the intents the screens sent to PlayerService, as the system would
    private void deliver() {
        Intent i;
        // Each intent gets a fresh service through create then startCommand, until no started
        // service is left.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
        }
        // Runs work the starts posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        deliver();
    }

    private Song playing() {
        // Playing means the shared player runs, mp's source is the queued song's URL, and the
        // panel shows that song's title and artist.
        assertTrue(PlayerService.player.isPlaying());
        Song s = AppState.playlist.get(AppState.playPosition);
        assertEquals(DataSource.toDataSource(s.getUrl()), shadowOf(mp).getDataSource());
        assertEquals(s.getTitle(), ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
        assertEquals(s.getArtist(), ((TextView) main.findViewById(R.id.tv_player_artist)).getText().toString());
        return s;
    }

    private RecyclerView list(String tag, int id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Screens are found by their tag, which these tests take from the screen's title string.
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
        // Rows load on a background thread, so this polls until some arrive, then idles again to
        // bind them.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    // the panel's slide after its animation frames
    private PanelState panel() {
        // A second of looper time runs the panel's animation frames; computeScroll is then called
        // by hand so the slide completes before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        main.slidingPanel.computeScroll();
        main.slidingPanel.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return main.slidingPanel.getPanelState();
    }

    private String idAt(RecyclerView rv, int i) {
        return ((SongAdapter) rv.getAdapter()).getItem(i).getId();
    }

    private static Song song(String id) throws Exception {
        // A song whose URL is audio/<id>.mp3 on the test server and whose title is Song <id>.
        return new Song(id, "1", "Cat", "Artist", TestSupport.serverUrl() + "audio/" + id + ".mp3", "", "", "Song " + id, "", "0", "0", "0", "0", false);
    }

    // a tap on row pos of rv, whose song then plays
    private Song play(RecyclerView rv, int pos) {
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        deliver();
        return playing();
    }

    private void fav(String toast) throws Exception {
        // Resetting first keeps an earlier toast with the same text from ending the wait early.
        ShadowToast.reset();
        tap(R.id.btn_player_fav);
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void nav(int id) {
        main.navigationView.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homePlaysQueueMovesOnAtCompletionAndStopReleases() {
        // setUp's delivered start plays Home's queue from position 0 under key home.
        assertEquals("home", AppState.currentCategory);
        assertEquals(0, AppState.playPosition);
        playing();
        // After 1100 ms the first song has completed and position 1 plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(1, AppState.playPosition);
        playing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // An ACTION_PLAY while a song plays keeps its place: the position is still at least the
        // 500 ms already played.
        Robolectric.buildService(PlayerService.class, new Intent("action.ACTION_PLAY")).create().startCommand(0, 1);
        assertTrue(mp.getCurrentPosition() >= 500);
        // ACTION_STOP makes the service stop itself, clears the shared player and releases mp,
        // leaving it in END.
        PlayerService svc = Robolectric.buildService(PlayerService.class, new Intent("action.ACTION_STOP")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(svc).isStoppedBySelf());
        assertNull(PlayerService.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void panelPausesResumesSkipsAndStopsWhenLeftPaused() {
        Button play = main.findViewById(R.id.btn_player_play);
        // The button's text follows the state: Pause while playing, Play while paused.
        assertEquals("Pause", play.getText().toString());
        tap(R.id.btn_player_play);
        assertFalse(PlayerService.player.isPlaying());
        assertEquals("Play", play.getText().toString());
        tap(R.id.btn_player_play);
        playing();
        tap(R.id.btn_player_next);
        assertEquals(1, AppState.playPosition);
        playing();
        tap(R.id.btn_player_prev);
        assertEquals(0, AppState.playPosition);
        playing();
        // Left paused when the activity is destroyed, the panel sends ACTION_STOP.
        tap(R.id.btn_player_play);
        ctl.pause().stop().destroy();
        assertEquals("action.ACTION_STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void recentListsPlayedSongsNewestFirstAndTapPlaysThatList() throws Exception {
        // Skipping plays song 1, so songs 0 and 1 have both been played.
        tap(R.id.btn_player_next);
        String first = AppState.playlist.get(0).getId(), second = AppState.playlist.get(1).getId();
        ((SpaceNavigationView) main.findViewById(R.id.space)).selectItem(1);
        // Tab 1 is Recently Played, newest first: song 1, then song 0.
        RecyclerView rv = list(main.getString(R.string.recently_played), R.id.rv_song_by_cat);
        assertEquals(second, idAt(rv, 0));
        assertEquals(first, idAt(rv, 1));
        // Tapping row 1 queues the recent list, so song 0 plays at position 1 and song 1 leads the
        // queue.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        deliver();
        assertEquals(first, playing().getId());
        assertEquals(second, AppState.playlist.get(0).getId());
        // A row tap expands the panel; choosing another screen from the drawer collapses it.
        assertEquals(PanelState.EXPANDED, panel());
        nav(R.id.nav_albums);
        assertEquals(PanelState.COLLAPSED, panel());
    }

    @Test
    public void favouriteFromPanelIsListedInFavourites() throws Exception {
        // Favourites are saved for this logged-in user 1.
        AppState.userInfo = new UserInfo("1", "Jo Tester", "jo@example.com", "", "secret", "normal");
        AppState.isLogged = true;
        String id = playing().getId();
        fav("Added to favourite");
        nav(R.id.nav_favourite);
        RecyclerView rv = list(main.getString(R.string.favourite), R.id.rv_latest);
        boolean found = false;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The list may hold other favourites, so the playing song is looked for in each row.
            found |= id.equals(idAt(rv, i));
        }
        assertTrue(found);
        // the first favourite, played and un-favourited, leaves Favourite one song shorter; its taps play the tapped song
        String first = play(rv, 0).getId();
        fav("Removed from favourite");
        nav(R.id.nav_favourite);
        rv = list(main.getString(R.string.favourite), R.id.rv_latest);
        assertEquals(idAt(rv, 1), play(rv, 1).getId());
        // toggles both back, leaving the shared server's favourites as they were
        fav("Removed from favourite");
        // The panel toggles only the playing song, so the first one is re-added by a direct
        // favourite_post request.
        NetworkUtils.postRequest(AppState.serverUrl, new ApiHelper(main).getApiRequest("favourite_post", 0, "", first, "", "song",
                "", "", "", "", "", "", "", "", "", "1", "", null));
    }

    @Test
    public void downloadFromPanelAsksPermissionThenSavesAndListsIt() throws Exception {
        String id = playing().getId();
        tap(R.id.btn_player_download);
        // Without the storage permission the first tap only asks for it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(R.id.btn_player_download);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.player_download_done), ShadowToast.getTextOfLatestToast());
        // The download lands under Country Music/temp in external storage, named by song id.
        File file = new File(Environment.getExternalStorageDirectory(), "Country Music/temp/" + id + ".mp3");
        assertTrue(file.length() > 0);
        nav(R.id.nav_downloads);
        RecyclerView rv = list(main.getString(R.string.downloads), R.id.rv_song_by_cat);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(id, idAt(rv, 0));
        // No Album event is left sticky on the bus while Downloads shows.
        assertNull(BusProvider.getBus().getStickyEvent(Album.class));
        // ShadowMediaPlayer needs media info for a source before it plays it, so the local file is
        // registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The downloaded row plays from the local file path, not the server URL.
        assertEquals(file.getAbsolutePath(), play(rv, 0).getUrl());
        // a newer download is listed when Downloads opens again, and a tap on its row plays it
        File newer = new File(file.getParentFile(), "2.mp3");
        newer.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newer.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Song 2 is recorded as downloaded straight into the store, backed by the empty file
        // 2.mp3.
        new DownloadStore(app).addDownload(song("2"));
        nav(R.id.nav_downloads);
        rv = list(main.getString(R.string.downloads), R.id.rv_song_by_cat);
        // The order of the two rows is not fixed by the test, so song 2's row is found first.
        int row = idAt(rv, 0).equals("2") ? 0 : 1;
        assertEquals(newer.getAbsolutePath(), play(rv, row).getUrl());
    }

    @Test
    public void addToMyPlaylistFromPanelIsListedInThatPlaylist() throws Exception {
        String id = playing().getId();
        tap(R.id.btn_player_add);
        // With no playlist yet, the add button only shows a toast.
        assertEquals(main.getString(R.string.err_no_playlist_found), ShadowToast.getTextOfLatestToast());
        nav(R.id.nav_myplaylist);
        View screen = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.myplaylist)).getView();
        // Creates a playlist named Road trip through the My Playlist screen's dialog.
        screen.findViewById(R.id.button_add_myplaylist).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_dialog_addplay)).setText("Road trip");
        d.findViewById(R.id.button_addplay_add).performClick();
        tap(R.id.btn_player_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.player_added), ShadowToast.getTextOfLatestToast());
        RecyclerView rv = screen.findViewById(R.id.rv_myplaylist);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric only records the started activity, so its intent is used to build it.
        SongByMyPlaylistActivity songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(id, songs.songs.get(0).getId());
        // played from, then added to, the playlist opens again with both songs, and a tap plays the tapped one
        play(songs.findViewById(R.id.rv_song_by_cat), 0);
        DownloadStore store = new DownloadStore(app);
        // Song 2 is added to the first stored playlist directly, and the activity is rebuilt from
        // the same intent to read it again.
        store.addToPlaylist(store.loadPlaylists(true).get(0).getId(), song("2"), true);
        songs = Robolectric.buildActivity(SongByMyPlaylistActivity.class, songs.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", play(songs.findViewById(R.id.rv_song_by_cat), 1).getId());
    }

    @Test
    public void pageAddedToPlayingListKeepsQueueCurrent() throws Exception {
        ((SpaceNavigationView) main.findViewById(R.id.space)).selectItem(3);
        RecyclerView rv = list(main.getString(R.string.latest), R.id.rv_latest);
        // Row 9 is the last of the first page of 10, so tapping it queues 10 songs.
        rv.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(9).itemView.performClick();
        deliver();
        assertEquals(10, AppState.playlist.size());
        // A small scroll up and down reaches the list's end and loads page 2; the playing queue
        // grows to 20 with it.
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 50);
        TestSupport.waitFor(() -> AppState.playlist.size() == 20);
        // Next from the last song of page 1 moves to position 10, the first song of page 2.
        tap(R.id.btn_player_next);
        assertEquals(10, AppState.playPosition);
        assertEquals(idAt(rv, 10), playing().getId());
    }
}
