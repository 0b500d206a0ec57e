/*
 * Drives startup, sign-in and navigation under Robolectric against the stub server that
 * TestSupport starts. Each test resets the static AppState to a guest, seeds a saved session
 * through SessionManager, then drives the activities. Network work runs on real background
 * threads, so the helpers poll with TestSupport.waitFor, which idles the main looper, before they
 * read recorded activity starts or the latest dialog. The stub's data fixes the outcomes: user 1
 * is active with password "secret", user 2 is blocked, and user 99 is unknown.
 */
package com.calvenix.country;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.items.Song;
import com.calvenix.utils.AppState;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.SessionManager;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import common.app.items.UserInfo;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupAccountTest {

    private Context ctx;
    private SessionManager session;
    /**
     * Set only by main(). Tests keep it so they can pause and resume that MainActivity, which
     * refreshes its menu after sign-in or sign-out.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        ctx = TestSupport.useServer();
        session = new SessionManager(ctx);
        // AppState fields are static and survive from test to test in one JVM, so every test
        // starts as a guest with an empty queue and no category.
        AppState.isLogged = false;
        AppState.userInfo = new UserInfo("guest", "Guest", "", "", "", "");
        AppState.playlist.clear();
        AppState.currentCategory = "";
    }

    private static Song song(String id) {
        return new Song(id, "1", "Cat", "Artist", "http://127.0.0.1/" + id + ".mp3", "", "", "Song " + id, "", "0", "0", "0", "0", false);
    }

    private SplashActivity splash() {
        // The intent carries the same action and category as a home-screen launch.
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(ctx, SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, i).setup().get();
    }

    private MainActivity main() {
        // setup() runs create, start and resume. The idle then drains posted main-looper work, so
        // menu items and fragments exist before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Writes both the persisted session and the in-memory AppState. The activity then sees a
     * signed-in user with password "secret" and type "normal" from either source.
     */
    private void signedIn(String id) {
        session.setLogin(id, "Jo Tester", "jo@example.com", "secret", "normal");
        AppState.isLogged = true;
        AppState.userInfo = new UserInfo(id, "Jo Tester", "jo@example.com", "", "secret", "normal");
    }

    /**
     * Waits until some start is recorded, then consumes it with getNextStartedActivity. A later
     * call therefore sees the next start, not this one.
     */
    private static String started(Activity a) throws Exception {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static AlertDialog dialog() throws Exception {
        // The cast assumes the app builds its dialogs with the appcompat AlertDialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return ((MainActivity) a).getSupportActionBar().getTitle().toString();
    }

    /**
     * 500 ms of looper time lets the drawer's close animation run, and computeScroll settles its
     * drag helper. Only after both can isDrawerOpen report the final state.
     */
    private static boolean closed(DrawerLayout d) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        d.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return !d.isDrawerOpen(Gravity.START);
    }

    /**
     * Idling after the click runs any work the button's listener posted, before the caller
     * asserts.
     */
    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedSignInOfflineOffersTryAgainAndExitThenOpensMainSignedIn() throws Exception {
        // a new process: the saved sign-in, a guest's app state and a queued song
        session.setLogin("1", "Jo Tester", "jo@example.com", "secret", "normal");
        AppState.playlist.add(song("1"));
        // The real active network is saved so it can be restored. Setting null makes the splash
        // see no connection.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity s = splash();
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.err_internet_not_conn), text(d, androidx.appcompat.R.id.alertTitle));
        assertEquals(ctx.getString(R.string.exit), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(ctx.getString(R.string.try_again), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The network is restored before "Try again" is pressed, so the retry finds a connection.
        // In this dialog the negative button retries and the positive button exits.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), started(s));
        assertTrue(AppState.isLogged);
        // The user's id, name and email come from the saved session, not from the guest state set
        // in setUp.
        assertEquals("1 Jo Tester jo@example.com", AppState.userInfo.getId() + " " + AppState.userInfo.getName() + " " + AppState.userInfo.getEmail());
        MainActivity m = main();
        assertTrue(m.profileMenuItem.isVisible());
        // The song queued earlier in this test reaches the player bar.
        assertEquals("Song 1", ((TextView) m.findViewById(R.id.tv_player_title)).getText().toString());
    }

    @Test
    public void savedSignInServerDownShowsServerErrorWhoseExitFinishes() throws Exception {
        signedIn("1");
        // Nothing is expected to listen on loopback port 1, so the sign-in check fails as a server
        // error rather than an offline one.
        session.setServerUrl("http://127.0.0.1:1/");
        SplashActivity s = splash();
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.server_error), text(d, androidx.appcompat.R.id.alertTitle));
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(s.isFinishing());
    }

    @Test
    public void savedSignInOfUnknownUserShowsUnauthorizedDialog() throws Exception {
        signedIn("99");
        splash();
        AlertDialog d = dialog();
        assertEquals(ctx.getString(R.string.error_unauth_access), text(d, androidx.appcompat.R.id.alertTitle));
        // The unauthorized dialog offers no second choice, so its negative button is GONE.
        assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void savedSignInOfBlockedUserSignsOut() throws Exception {
        signedIn("2");
        SplashActivity s = splash();
        AlertDialog d = dialog();
        // The message text is the stub server's own wording.
        assertEquals("Your account has been blocked", text(d, android.R.id.message));
        // The session is already cleared while the dialog is still showing, before OK is pressed.
        assertFalse(session.isLoggedIn());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK restarts the splash and finishes the current one.
        assertEquals(SplashActivity.class.getName(), started(s));
        assertTrue(s.isFinishing());
    }

    @Test
    public void savedNormalLoginReSignsInThroughLoginTaskThenGoesHome() throws Exception {
        signedIn("1");
        // Logging out and then marking a login pending leaves saved credentials that the splash
        // must use to sign in again.
        session.logout();
        session.setLoginPending(true);
        assertEquals(MainActivity.class.getName(), started(splash()));
    }

    @Test
    public void savedSocialLoginWithoutAccountGoesHome() throws Exception {
        // The same flow runs for each social type in turn. Each run must still reach MainActivity
        // and leave no social login saved.
        for (String type : new String[] {"facebook", "google"}) {
            session.setLogin("1", "Jo", "jo@example.com", "token", type);
            session.logout();
            session.setLoginPending(true);
            assertEquals(MainActivity.class.getName(), started(splash()));
            assertFalse(session.hasSocialLogin());
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        MainActivity m = main();
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        FragmentManager fm = m.getSupportFragmentManager();
        // ids and want are parallel arrays. An Integer entry is the string resource used as the
        // expected fragment tag, and a Class entry is the activity expected to start. nav_home
        // comes after several fragment screens, so hiding the dashboard is checked over each of
        // them.
        int[] ids = {R.id.nav_allsongs, R.id.nav_albums, R.id.nav_artist, R.id.nav_favourite, R.id.nav_playlist,
                R.id.nav_myplaylist, R.id.nav_home, R.id.nav_music_library, R.id.nav_login, R.id.nav_settings, R.id.nav_suggest};
        Object[] want = {R.string.all_songs, R.string.albums, R.string.artist, R.string.favourite, R.string.playlist,
                R.string.myplaylist, R.string.dashboard, OfflineMusicActivity.class, LoginActivity.class,
                SettingActivity.class, SuggestionActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // With animation off the drawer opens at once, so closed() measures only the effect of
            // the menu action.
            drawer.openDrawer(Gravity.START, false);
            m.navigationView.getMenu().performIdentifierAction(ids[i], 0);
            assertTrue(closed(drawer));
            if (want[i] instanceof Integer) {
                String tag = m.getString((Integer) want[i]);
                assertNotNull(fm.findFragmentByTag(tag));
                // Home is the exception: its fragment is tagged dashboard, but its title is
                // R.string.home.
                assertEquals(ids[i] == R.id.nav_home ? m.getString(R.string.home) : tag, title(m));
                // a chosen screen hides the dashboard, whatever screen it was chosen over
                assertEquals(ids[i] == R.id.nav_home, fm.findFragmentByTag(m.getString(R.string.dashboard)).getView().isShown());
            } else {
                assertEquals(((Class<?>) want[i]).getName(), started(m));
            }
        }
        // Downloads needs a runtime permission, so the first tap only records a request. A denial
        // with request code 1 shows a toast, and a grant opens the downloads fragment.
        m.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        assertNotNull(shadowOf(m).getLastRequestedPermission());
        m.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(m.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
        m.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag(m.getString(R.string.downloads)));
        assertEquals(m.getString(R.string.downloads), title(m));
    }

    @Test
    public void signInShowsProfileAndLogoutInMenuThenLogoutSignsOut() throws Exception {
        // A stale signed-in user sits in AppState with no saved session. Starting MainActivity
        // must reset it to the guest.
        AppState.userInfo = new UserInfo("1", "Stale", "", "", "", "");
        MainActivity m = main();
        assertEquals("guest", AppState.userInfo.getId());
        assertEquals(m.getString(R.string.login), m.loginMenuItem.getTitle().toString());
        assertFalse(m.profileMenuItem.isVisible());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.login), l.getSupportActionBar().getTitle());
        ((EditText) l.findViewById(R.id.et_login_email)).setText("JO@example.com");
        ((EditText) l.findViewById(R.id.et_login_password)).setText("secret");
        l.findViewById(R.id.button_login).performClick();
        assertEquals(MainActivity.class.getName(), started(l));
        assertTrue(session.isLoggedIn());
        assertEquals("1", AppState.userInfo.getId());
        // Only the pause and resume make MainActivity redraw its menu for the new sign-in state.
        controller.pause().resume();
        assertEquals(m.getString(R.string.logout), m.loginMenuItem.getTitle().toString());
        assertTrue(m.profileMenuItem.isVisible());
        m.navigationView.getMenu().performIdentifierAction(R.id.nav_profile, 0);
        assertEquals(ProfileActivity.class.getName(), started(m));
        // ProfileActivity is built fresh and reads the signed-in user from shared state, not from
        // the recorded intent.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.profile), p.getSupportActionBar().getTitle());
        assertEquals("Jo Tester", ((TextView) p.findViewById(R.id.tv_profile_name)).getText().toString());
        assertEquals("jo@example.com", ((TextView) p.findViewById(R.id.tv_profile_email)).getText().toString());
        // While signed in, the login item acts as logout. It clears both the session and AppState,
        // then opens LoginActivity.
        m.navigationView.getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertFalse(session.isLoggedIn() || AppState.isLogged);
        assertEquals(LoginActivity.class.getName(), started(m));
        controller.pause().resume();
        assertEquals(m.getString(R.string.login), m.loginMenuItem.getTitle().toString());
        assertFalse(m.profileMenuItem.isVisible());
    }

    @Test
    public void loginWithWrongPasswordShowsServerMessage() throws Exception {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) l.findViewById(R.id.et_login_email)).setText("jo@example.com");
        ((EditText) l.findViewById(R.id.et_login_password)).setText("wrong");
        l.findViewById(R.id.button_login).performClick();
        // The toast text is the server's reply, which arrives on a background thread.
        TestSupport.waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(session.isLoggedIn());
    }

    @Test
    public void signedInStartOfUnknownUserShowsUnauthorizedDialog() throws Exception {
        signedIn("99");
        main();
        // The same unauthorized check as at startup, reached from a direct MainActivity start.
        assertEquals(ctx.getString(R.string.error_unauth_access), text(dialog(), androidx.appcompat.R.id.alertTitle));
    }

    @Test
    public void signedInStartOfBlockedUserSignsOutAsSessionExpired() throws Exception {
        signedIn("2");
        main();
        // A blocked user found at MainActivity start is signed out of both the session and
        // AppState.
        assertEquals("Your account has been blocked", text(dialog(), android.R.id.message));
        assertFalse(session.isLoggedIn() || AppState.isLogged);
    }

    @Test
    public void signedInStartOfActiveUserSyncsOfflineData() throws Exception {
        signedIn("1");
        // Two downloads are recorded, but only song 10's file exists in <external storage>/<app
        // name>/temp. The sync should therefore drop song 1 and keep exactly one entry.
        DownloadStore store = new DownloadStore(ctx);
        store.addDownload(song("1"));
        store.addDownload(song("10"));
        File dir = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.app_name) + "/temp");
        dir.mkdirs();
        // song 1's own file is gone; "10.mp3" is song 10's only
        new File(dir, "10.mp3").createNewFile();
        main();
        // The sync runs in the background, so the store is polled until it shrinks to one entry.
        TestSupport.waitFor(() -> store.loadDownloads().size() == 1);
        assertEquals("10", store.loadDownloads().get(0).getId());
        assertTrue(AppState.isLogged);
    }

    @Test
    public void backClosesDrawerDialogPanelThenPopsScreenThenOffersExit() throws Exception {
        AppState.playlist.add(song("1"));
        // The playlist "Mix" and the queued song make the player's add button open a dialog, which
        // back must close later.
        new DownloadStore(ctx).addPlaylist("Mix", true);
        MainActivity m = main();
        assertEquals("Song 1", ((TextView) m.findViewById(R.id.tv_player_title)).getText().toString());
        DrawerLayout drawer = m.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Back dismisses one layer per press: drawer, then dialog, then the expanded panel, then
        // the pushed screen, then the exit prompt.
        m.onBackPressed();
        assertTrue(closed(drawer));
        m.findViewById(R.id.btn_player_add).performClick();
        assertTrue(m.dialog.isShowing());
        m.onBackPressed();
        assertFalse(m.dialog.isShowing());
        m.slidingPanel.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.EXPANDED);
        m.onBackPressed();
        assertEquals(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED, m.slidingPanel.getPanelState());
        ((SpaceNavigationView) m.findViewById(R.id.space)).selectItem(1);
        m.navigationView.getMenu().performIdentifierAction(R.id.nav_allsongs, 0);
        m.navigationView.setCheckedItem(R.id.nav_allsongs);
        shadowOf(Looper.getMainLooper()).idle();
        m.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(m.getString(R.string.recently_played), title(m));
        assertTrue(m.navigationView.getMenu().findItem(R.id.nav_home).isChecked());
        m.onBackPressed();
        AlertDialog exit = dialog();
        assertEquals(m.getString(R.string.cancel), exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel keeps the activity alive. A second back brings the prompt again, and its positive
        // button finishes the activity.
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(m.isFinishing());
        m.onBackPressed();
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
    }

    @Test
    public void dashboardTabsSwitchWithTitlesAndCentreOpensMusicLibrary() throws Exception {
        MainActivity m = main();
        SpaceNavigationView bar = m.findViewById(R.id.space);
        // These are indices of the bar's child views, paired with the title each child should set.
        // Child 2 is the centre button, which opens OfflineMusicActivity instead of a tab.
        int[] children = {1, 3, 4, 0};
        int[] titles = {R.string.recently_played, R.string.categories, R.string.latest, R.string.home};
        for (int i = 0; i < children.length; i++) {
            bar.getChildAt(children[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(m.getString(titles[i]), title(m));
            assertNotNull(m.getSupportFragmentManager().findFragmentByTag(m.getString(titles[i])));
        }
        bar.getChildAt(2).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), started(m));
    }

    @Test
    public void suggestionSendsTextAndToastsServerMessage() throws Exception {
        SuggestionActivity a = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.suggest), a.getSupportActionBar().getTitle());
        // Sending with empty text must produce the prompt toast. The second send, with text, gets
        // the thank-you toast.
        a.findViewById(R.id.button_suggestion_send).performClick();
        TestSupport.waitFor(() -> "Please write your suggestion first".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_suggestion)).setText("More fiddle");
        a.findViewById(R.id.button_suggestion_send).performClick();
        TestSupport.waitFor(() -> "Thank you for your suggestion".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingsEditsServerAddress() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.settings), a.getSupportActionBar().getTitle());
        EditText edit = a.findViewById(R.id.et_setting_server);
        // The field starts with the saved address, which setUp pointed at the stub.
        assertEquals(session.getServerUrl(), edit.getText().toString());
        edit.setText("http://127.0.0.1:9/");
        a.findViewById(R.id.button_setting_save).performClick();
        // A new SessionManager reads the saved value back, which shows Save persisted it.
        // AppState.serverUrl is updated as well.
        assertEquals("http://127.0.0.1:9/", new SessionManager(ctx).getServerUrl());
        assertEquals("http://127.0.0.1:9/", AppState.serverUrl);
    }
}
