/*
 * Tests the app's data-layer tasks and DownloadStore with the context returned by
 * TestSupport.useServer. Each AsyncTask gets a proxy callback that records the arguments of its
 * result call; the task is run and awaited until that record appears. The tests then compare what
 * the tasks parsed with the server's fixed data: home sections, paged lists, case-insensitive
 * search, per-user favourites, status codes, the session check and login. They also exercise
 * recents and playlists directly on DownloadStore.
 */
package com.calvenix.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import app.callbacks.HomeLoadCallback;
import app.interfaces.*;
import app.items.*;
import app.models.Banner;
import app.tasks.*;
import app.ui.listeners.ServerResponseListener;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.SessionManager;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context ctx;
    /**
     * This is static so the handler lambda in cb can write it. It holds the argument array of the
     * latest recorded callback, and run clears it before each task, so tasks have to run one at a
     * time.
     */
    private static Object[] res;

    @Before
    public void setUp() throws Exception {
        ctx = TestSupport.useServer();
    }

    @SuppressWarnings("unchecked")
    private static <T> T cb(Class<T> c) {
        // Turns any callback interface into a proxy whose methods store their argument array in
        // res and return null.
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) -> {
            // onStart calls are not recorded, so only a result callback can end the wait in run.
            if (!m.getName().equals("onStart")) {
                res = a;
            }
            return null;
        });
    }

    /**
     * Clears res, starts the task, and waits until a callback stores its arguments. The array it
     * returns is that callback's argument list in order.
     */
    private static Object[] run(AsyncTask<String, String, String> task) throws Exception {
        res = null;
        task.execute();
        TestSupport.waitFor(() -> res != null);
        return res;
    }

    private RequestBody req(String method, int page, String id, String text, String type, String user) {
        // Leaves every request slot blank except method, page, id, search text, type and user id,
        // and passes null as the last argument.
        return new ApiHelper(ctx).getApiRequest(method, page, "", id, text, type, "", "", "", "", "", "", "", "", "", user, "", null);
    }

    private Object[] songs(String method, int page, String id, String type, String user) throws Exception {
        return run(new SongListTask(cb(SongFetchCallback.class), req(method, page, id, "", type, user)));
    }

    private static String ids(Object list) {
        // Joins song ids, or the names of albums, artists and categories, with commas. Any other
        // element is read as a Playlist name, and an empty list gives the empty string.
        return ((List<?>) list).stream().map(o -> o instanceof Song ? ((Song) o).getId() : o instanceof Album
                ? ((Album) o).getName() : o instanceof Artist ? ((Artist) o).getName() : o instanceof Category
                ? ((Category) o).getName() : ((Playlist) o).getName()).collect(Collectors.joining(","));
    }

    private Object[] check(String user) throws Exception {
        // Saves a normal login for the given user id before the session check runs.
        new SessionManager(ctx).setLogin(user, "", "", "", "normal");
        return run(new ServerCheckTask(ctx, cb(ServerResponseListener.class)));
    }

    private Object[] login(String password) throws Exception {
        return run(new LoginTask(cb(LoginCallback.class), new ApiHelper(ctx).getApiRequest("user_login", 0, password,
                "", "", "normal", "", "", "", "", "", "JO@example.com", "", "", "", "", "", null)));
    }

    private Object[] status(String method, String id, String user) throws Exception {
        return run(new ActionStatusTask(cb(StatusCallback.class), req(method, 0, id, "", "song", user)));
    }

    private static Song song(String id) {
        // Builds a minimal song with a url of /m/<id>.mp3 and a title of t<id>; for id 7 that
        // gives /m/7.mp3 and t7.
        return new Song(id, "1", "c", "a", "/m/" + id + ".mp3", "", "", "t" + id, "", "", "", "", "", false);
    }

    @Test
    public void listTasksParseServerAnswers() throws Exception {
        // The home answer arrives as: status, banners, albums, a four-element section, and then a
        // song list whose first id is 25.
        Object[] r = run(new HomeLoadTask(cb(HomeLoadCallback.class), req("home", 0, "", "", "", "guest")));
        assertEquals("1", r[0]);
        Banner b = ((ArrayList<Banner>) r[1]).get(1);
        assertEquals("Summer Picnic 5,13,16,22", b.getName() + " " + ids(b.getSongs()));
        assertEquals("Tennessee Sundown", ((ArrayList<Album>) r[2]).get(0).getName());
        assertEquals(4, ((List<?>) r[3]).size());
        assertEquals("25", ids(r[4]).substring(0, 2));
        r = run(new AlbumSearchTask(cb(AlbumSearchListener.class), req("artist_album_list", 1, "1", "", "", "")));
        assertEquals("Gravel Roads,Tennessee Sundown", ids(r[3]));
        r = run(new ArtistSearchTask(cb(ArtistSearchListener.class), req("artist_list", 1, "", "", "", "")));
        assertEquals("Hank Dalton,Lila Mae Carter,The Dusty Road Band,Cody Wheeler", ids(r[3]));
        r = run(new CategoriesTask(cb(CategoriesListener.class), req("cat_list", 1, "", "", "", "")));
        assertEquals("Classic Country,Bluegrass,Honky Tonk,Country Ballads", ids(r[3]));
        r = run(new PlaylistsTask(cb(PlaylistLoadListener.class), req("playlist", 1, "", "", "", "")));
        assertEquals("Sunday Drive,Campfire Favourites,Heartbreak Hits", ids(r[3]));
        assertEquals("1,7,10,19,25,29", ids(songs("playlist_songs", 1, "1", "", "guest")[3]));
        assertEquals("25,26,27,28,29,30", ids(songs("album_songs", 1, "5", "", "guest")[3]));
        assertEquals("10,11,21,24,26,27,28", ids(songs("cat_songs", 1, "2", "", "guest")[3]));
        assertEquals(12, ((List<?>) songs("artist_songs", 1, "1", "", "guest")[3]).size());
    }

    @Test
    public void songListsPageAndEndWithEmptyPage() throws Exception {
        // Pages hold ten songs. latest counts down from 30, and page 3 of all_songs is 21 to 30,
        // so page 4 lies past the end. It comes back with status 1 and an empty list, not an
        // error.
        assertEquals("30,29,28,27,26,25,24,23,22,21", ids(songs("latest", 1, "", "", "guest")[3]));
        assertEquals("21,22,23,24,25,26,27,28,29,30", ids(songs("all_songs", 3, "", "", "guest")[3]));
        Object[] r = songs("all_songs", 4, "", "", "guest");
        assertEquals("1", r[0]);
        assertEquals("", ids(r[3]));
        r = run(new AlbumSearchTask(cb(AlbumSearchListener.class), req("album_list", 2, "", "", "", "")));
        assertEquals("1", r[0]);
        assertEquals("", ids(r[3]));
    }

    @Test
    public void searchIgnoresCase() throws Exception {
        Object[] r = run(new SearchTask(cb(SearchCallback.class), req("song_search", 1, "", "dUsT", "", "guest")));
        // The mixed-case query dUsT still finds song 19 and the matching names in the next two
        // lists, so matching ignores case.
        assertEquals("1 19 The Dusty Road Band Dust on the Boots", r[0] + " " + ids(r[1]) + " " + ids(r[2]) + " " + ids(r[3]));
        r = run(new AlbumSearchTask(cb(AlbumSearchListener.class), req("song_search", 1, "", "LANTERN", "album", "guest")));
        assertEquals("Lantern Creek Nights", ids(r[3]));
        r = run(new ArtistSearchTask(cb(ArtistSearchListener.class), req("song_search", 1, "", "cody", "artist", "guest")));
        assertEquals("Cody Wheeler", ids(r[3]));
        r = run(new SongListTask(cb(SongFetchCallback.class), req("song_search", 1, "", "Creek", "song", "guest")));
        assertEquals("11,13", ids(r[3]));
    }

    @Test
    public void favouriteToggleIsPerUser() throws Exception {
        // The starting list is kept so that a second toggle can be shown to restore it exactly.
        // The first favourite_post adds song 20 and the second removes it.
        String before = ids(songs("get_favourite_post", 1, "", "song", "1")[3]);
        assertEquals("Added to favourite", status("favourite_post", "20", "1")[2]);
        List<Song> favs = (List<Song>) songs("get_favourite_post", 1, "", "song", "1")[3];
        assertTrue(favs.stream().anyMatch(s -> s.getId().equals("20") && s.getIsFavourite()));
        // Another user's favourites do not include song 20, which user 1 just added.
        assertFalse(ids(songs("get_favourite_post", 1, "", "song", "2")[3]).contains("20"));
        assertEquals("Removed from favourite", status("favourite_post", "20", "1")[2]);
        assertEquals(before, ids(songs("get_favourite_post", 1, "", "song", "1")[3]));
    }

    @Test
    public void unknownUserAndMethodGetStatusAnswers() throws Exception {
        Object[] r = songs("latest", 1, "", "", "99");
        // For unknown user 99 the first value is still 1, but the status is -1 with a message and
        // an empty list.
        assertEquals("1 -1 Unauthorized access ", r[0] + " " + r[1] + " " + r[2] + " " + ids(r[3]));
        r = run(new StatusTask(cb(StatusCallback.class), req("no_such_method", 0, "", "", "", "1")));
        // An unsupported method gives first value 1, inner status 0 and a message.
        assertEquals("1 0 Unknown method", r[0] + " " + r[1] + " " + r[2]);
    }

    @Test
    public void sessionCheckFlagsBlockedAndUnknownUsers() throws Exception {
        // r[1] is the account status: 1 for user 1, -2 with a message for blocked user 2, and -1
        // for unknown user 99.
        assertEquals("1", check("1")[1]);
        Object[] r = check("2");
        assertEquals("1 -2 Your account has been blocked", r[0] + " " + r[1] + " " + r[2]);
        assertEquals("-1", check("99")[1]);
    }

    @Test
    public void loginAnswersUserOrWrongPassword() throws Exception {
        Object[] r = login("secret");
        assertEquals("1 1 1 Jo Tester jo@example.com", r[0] + " " + r[1] + " " + r[3] + " " + r[4] + " " + r[5]);
        r = login("wrong");
        assertEquals("1 0 Invalid email or password ", r[0] + " " + r[1] + " " + r[2] + " " + r[3]);
    }

    @Test
    public void serverDownGivesStatusZero() throws Exception {
        int port;
        // Binding to port 0 lets the system pick a free port. Closing the socket at once leaves
        // nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        new SessionManager(ctx).setServerUrl("http://127.0.0.1:" + port + "/");
        // The SessionManager created on the line above copied the old URL into AppState.serverUrl
        // before the new one was saved. Creating another one copies in the dead address.
        new SessionManager(ctx);
        // With nothing listening, both a plain task and the session check report first value 0.
        assertEquals("0", run(new StatusTask(cb(StatusCallback.class), req("latest", 1, "", "", "", "")))[0]);
        assertEquals("0", check("1")[0]);
    }

    @Test
    public void recentsAreNewestFirstOncePerSongWithLimit() {
        DownloadStore store = new DownloadStore(ctx);
        store.prepare();
        // Adding songs 1, 2, 3 and then 1 again keeps one entry per song, with the latest addition
        // first: 1,3,2. A limit of "2" cuts that to 1,3.
        for (String id : new String[]{"1", "2", "3", "1"}) {
            store.addRecent(song(id));
        }
        assertEquals("1,3,2", ids(store.getRecent(true, "10")));
        assertEquals("1,3", ids(store.getRecent(true, "2")));
    }

    @Test
    public void playlistsKeepTheirSongsPerKind() {
        DownloadStore store = new DownloadStore(ctx);
        store.prepare();
        // Each playlist here is the first of its kind, so get(0) of the returned list is the one
        // just created.
        String online = store.addPlaylist("Road", true).get(0).getId();
        String device = store.addPlaylist("Home", false).get(0).getId();
        store.addToPlaylist(online, song("7"), true);
        store.addToPlaylist(online, song("8"), true);
        store.addToPlaylist(device, song("900"), false);
        PlaylistEvent p = store.loadPlaylists(true).get(0);
        assertEquals("Road 7,8", p.getName() + " " + ids(p.getSongs()));
        p = store.loadPlaylists(false).get(0);
        // The device playlist keeps the song's own url, /m/900.mp3.
        assertEquals("Home 900 /m/900.mp3", p.getName() + " " + ids(p.getSongs()) + " " + p.getSongs().get(0).getUrl());
        assertEquals(2, store.addPlaylist("Gym", true).size());
        // Asking for the device playlist's id as an online one finds no songs, so the two kinds
        // are stored apart.
        assertEquals("", ids(store.loadPlaylistSongs(device, true)));
    }
}
