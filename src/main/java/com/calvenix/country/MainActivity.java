/*
 * Hosts the app's main screen: a navigation drawer whose entries either swap content fragments or
 * open other activities, plus a sliding player panel and the exit flow. Fragments are switched
 * only through showFragment, which keeps the dashboard at the bottom and at most one other screen
 * hidden over it on the back stack. onBackPressed unwinds that same stack. The login menu reflects
 * the global AppState.isLogged and is refreshed in onCreate and onResume. onCreate must capture
 * the menu items, loginHelper and fragmentManager before the startup branch and showDashboard use
 * them.
 */
package com.calvenix.country;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.ContextCompat;

import app.fragments.AlbumsFragment;
import app.fragments.AllSongsFragment;
import app.fragments.CategoriesFragment;
import app.fragments.DashboardFragment;
import app.fragments.DownloadsFragment;
import app.fragments.LatestFragment;
import app.fragments.MyPlaylistFragment;
import app.fragments.PlaylistFragment;
import app.ui.listeners.ActionListener;
import app.ui.listeners.ServerResponseListener;
import app.tasks.ServerCheckTask;

import android.media.MediaPlayer;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.OfflineSync;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.EventListener;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Created in onCreate; used for drawer login and for the error dialogs in verifyLogin's
     * callback.
     */
    ApiHelper loginHelper;
    /**
     * The support fragment manager, captured in onCreate before showDashboard first needs it.
     */
    FragmentManager fragmentManager;
    OfflineSync offlineSync;
    /**
     * Looked up from the drawer menu in onCreate; updateLoginMenu null-checks only loginMenuItem,
     * since both come from the same menu.
     */
    MenuItem loginMenuItem, profileMenuItem;


    /**
     * Shows the profile entry and turns the login entry into logout while AppState.isLogged is
     * true, and does the reverse otherwise.
     */
    private void updateLoginMenu(){
        if(loginMenuItem != null){
            if(AppState.isLogged){
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            } else {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }

    /**
     * From API 21 the ThemeDialog style is applied. Exit finishes this activity; Cancel has an
     * empty listener, so the dialog just closes.
     */
    private void showExitDialog(){
        AlertDialog.Builder dlgAlert;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            dlgAlert  = new AlertDialog.Builder(MainActivity.this, R.style.ThemeDialog);
        }else{
            dlgAlert  = new AlertDialog.Builder(MainActivity.this);
        }
        dlgAlert.setTitle(getString(R.string.exit));
        dlgAlert.setMessage(getString(R.string.sure_exit));
        dlgAlert.setPositiveButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.this.finish();
                    }
                });
        dlgAlert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dlgAlert.show();
    }

    private void showDashboard(){
        showFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Returns true only if write access is already granted. Otherwise it asks for write and
     * phone-state access with request code 1 on API 23 and up, and returns false. The grant is
     * answered in onRequestPermissionsResult. Below API 23 it returns false without asking.
     */
    @Override
    public Boolean checkStoragePermission(){
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Calligraphy so that its font handling applies to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each fragment entry passes its string resource as both tag and toolbar title, which
        // onBackPressed later reads back. Entries for activities start them on top of this one,
        // and login is handed to loginHelper.
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                break;
            case R.id.nav_allsongs:
                showFragment(new AllSongsFragment(), getString(R.string.all_songs), fragmentManager);
                break;
            case R.id.nav_albums:
                showFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                break;
            case R.id.nav_artist:
                showFragment(new CategoriesFragment(), getString(R.string.artist), fragmentManager);
                break;
            case R.id.nav_favourite:
                showFragment(new LatestFragment(), getString(R.string.favourite), fragmentManager);
                break;
            case R.id.nav_playlist:
                showFragment(new PlaylistFragment(), getString(R.string.playlist), fragmentManager);
                break;
            case R.id.nav_downloads:
                // Downloads opens here only if permission is already held; otherwise it opens from
                // onRequestPermissionsResult after a grant.
                if(checkStoragePermission())
                    showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                break;
            case R.id.nav_music_library:
                startActivity(new Intent(this, OfflineMusicActivity.class));
                break;
            case R.id.nav_myplaylist:
                showFragment(new MyPlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                break;
            case R.id.nav_login:
                loginHelper.login();
                break;
            case R.id.nav_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.nav_suggest:
                startActivity(new Intent(this, SuggestionActivity.class));
                break;
        }
        // The drawer closes after every selection, including ids no case matches.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is consumed by the first match in order: open drawer, showing dialog, expanded
        // player panel, then the fragment stack. The exit dialog is offered only when getBackStackEntryCount() is 0.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            else if(slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            else{
                if(fragmentManager.getBackStackEntryCount() != 0) {
                    // With the dashboard at index 0 and one fragment added per back stack entry,
                    // the entry count indexes the top fragment; for example, a count of 1 picks
                    // get(1).
                    Fragment f = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
                    String title = f.getTag();
                    if(title.equals(getString(R.string.dashboard))
                            || title.equals(getString(R.string.home))
                            || title.equals(getString(R.string.categories))
                            || title.equals(getString(R.string.latest)) || title.equals(getString(R.string.recently_played)))
                        navigationView.setCheckedItem(R.id.nav_home);
                    getSupportActionBar().setTitle(title);
                    // Pops the entry made by showFragment, which undoes its hide and add so the
                    // hidden screen reappears.
                    super.onBackPressed();
                } else {
                    showExitDialog();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell layout comes from the superclass's onCreate; content_main is inflated into its
        // content_frame before the drawer menu is read.
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.content_main, contentLayout);
        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        menu.findItem(R.id.nav_suggest);
        updateLoginMenu();

        // Set here and cleared in onDestroy.
        AppState.appRunning = true;
        loginHelper  = new ApiHelper(this);
        loginHelper.setupWindow(getWindow());
        fragmentManager = getSupportFragmentManager();
        navigationView.setNavigationItemSelectedListener(this);
        offlineSync = new OfflineSync(this, new ActionListener() {
            @Override
            public void onAction() {

            }
        });

        // Logged-in users are verified with the server first, and their sync and startup then run
        // in verifyLogin's callback. Guests sync and start at once.
        if(loginHelper.isLoggedIn()){
            verifyLogin();
        } else {
            offlineSync.sync();
            startupHelper.onGuestStart();
            initGuestSession();
            finishGuestStartup();
        }
        // The dashboard is shown on both paths without waiting for verification to finish.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        AppState.appRunning = false;
        // Static player shared with PlayerService; it may be null if nothing has been played.
        MediaPlayer player = PlayerService.player;
        // ACTION_STOP is sent only when a player exists and is not playing.
        if(player != null && !player.isPlaying()){
            Intent serviceIntent = new Intent(getApplicationContext(), PlayerService.class);
            serviceIntent.setAction("action.ACTION_STOP");
            startService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches checkStoragePermission. Only the first result, for write access, is
        // checked, so the phone-state answer does not matter. An empty result array, as when the
        // request is cancelled, leads to the toast.
        if(requestCode == 1){
            boolean isPermitted = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFragment(new DownloadsFragment(), getString(R.string.downloads), fragmentManager);
                isPermitted = true;
            }
            if(!isPermitted){
                String message = getResources().getString(R.string.err_cannot_use_features);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        }
        // Passed on so that the superclass and any fragments still see the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // AppState.isLogged is global and may change while other screens are open, so the menu is
        // refreshed each time the activity returns.
        updateLoginMenu();
        super.onResume();
    }

    /**
     * Runs ServerCheckTask. A success code of "-1" shows the unauthorized-access dialog, "-2" is
     * handled as an expired session, and any other value syncs offline data and signals a verified
     * start.
     */
    public void verifyLogin(){
        ServerCheckTask task = new ServerCheckTask(this, new ServerResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String status, String success, String message) {
                if(success.equals("-2") || success.equals("-1")){
                    if(success.equals("-1")) {
                        loginHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    } else {
                        loginHelper.handleSessionExpired(message);
                    }
                } else {
                    offlineSync.sync();
                    startupHelper.onUserVerified();
                }
            }
        });
        task.execute();
    }

    /**
     * Shows one screen over the dashboard. For example, going from Albums to Playlist pops Albums,
     * hides the dashboard and adds Playlist, so Back then returns to the dashboard, not to Albums.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager){
        // popBackStack is asynchronous, so the count stays fixed during the loop and one pop is
        // queued per entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        // the pops run now, so the screen hidden below is the one they leave on top
        fragmentManager.executePendingTransactions();
        FragmentTransaction tr = fragmentManager.beginTransaction();
        // fragment open transition
        tr.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The dashboard replaces the content without a back stack entry, so Back from it reaches
        // the exit dialog. Any other screen hides the one below it and is added under its title,
        // which lets a single Back restore that screen.
        if(!title.equals(getString(R.string.dashboard))){
            // After the pops the count is 0, so this hides the fragment at index 0, the bottom
            // one.
            tr.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            tr.add(R.id.fragment, fragment, title);
            tr.addToBackStack(title);
        } else {
            tr.replace(R.id.fragment, fragment, title);
        }
        tr.commit();
        // The title is set directly because the transaction is committed asynchronously. The
        // expanded player is collapsed so that the new screen is visible.
        getSupportActionBar().setTitle(title);
        if(slidingPanel.getPanelState()== SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
