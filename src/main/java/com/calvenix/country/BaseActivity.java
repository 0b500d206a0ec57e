/*
 * Builds the main screen's frame and its player panel, and keeps the panel in step with
 * PlayerService over the event bus. onCreate wires the drawer, looks up the panel views, points
 * every panel button at one listener and registers for bus events. Song changes arrive in
 * onSongChange and are drawn by showSong, which also remembers the song the buttons act on. Play
 * controls go to PlayerService as intent actions. Favourite, download and add-to-playlist are
 * handled here, through ActionStatusTask, a background download thread and DownloadStore.
 */
package com.calvenix.country;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.interfaces.StatusCallback;
import app.items.Album;
import app.items.PlaylistEvent;
import app.items.Song;
import app.tasks.ActionStatusTask;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.DownloadStore;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import common.app.items.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shell of the main screen: toolbar, navigation drawer, content_frame and the sliding player panel.
 * The panel shows the song PlayerService posts on the bus and sends the panel's actions to it.
 */
public class BaseActivity extends AppCompatActivity {

    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    protected Dialog dialog;
    /**
     * Its two methods only set AppState.isLogged, false for a guest start and true once the user
     * is verified.
     */
    protected StartupHelper startupHelper = new StartupHelper();

    private ApiHelper api;
    private Song currentSong;
    private TextView titleText, artistText;
    private Button playButton, favButton, downloadButton;

    public static class StartupHelper {

        public void onGuestStart() {
            AppState.isLogged = false;
        }

        public void onUserVerified() {
            AppState.isLogged = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.base_drawer_open, R.string.base_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);

        // The panel views are found before the bus registration and the startup call below,
        // because both can lead to showSong, which writes to them.
        api = new ApiHelper(this);
        titleText = findViewById(R.id.tv_player_title);
        artistText = findViewById(R.id.tv_player_artist);
        playButton = findViewById(R.id.btn_player_play);
        favButton = findViewById(R.id.btn_player_fav);
        downloadButton = findViewById(R.id.btn_player_download);
        // All six panel buttons share panelListener, which tells them apart by view id.
        playButton.setOnClickListener(panelListener);
        findViewById(R.id.btn_player_next).setOnClickListener(panelListener);
        findViewById(R.id.btn_player_prev).setOnClickListener(panelListener);
        favButton.setOnClickListener(panelListener);
        downloadButton.setOnClickListener(panelListener);
        findViewById(R.id.btn_player_add).setOnClickListener(panelListener);
        BusProvider.getBus().register(this);
        // a new main screen shows the queued or playing song, signed in or not
        finishGuestStartup();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bus events from reaching a destroyed activity and its views.
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    public void initGuestSession() {
        // Favourite requests send AppState.userInfo's id, so after this they go out under the id
        // "guest".
        AppState.userInfo = new UserInfo("guest", "Guest", "", "", "", "");
    }

    public void finishGuestStartup() {
        // Only a non-empty queue is shown, and playPosition must then be a valid index into it.
        if (AppState.playlist.size() > 0) {
            showSong(AppState.playlist.get(AppState.playPosition));
        }
    }

    public Boolean checkStoragePermission() {
        // Returns true, so a tap on download always goes on to download.
        return true;
    }

    // plays song, which must be in AppState.playlist; from names the queue's source
    public void playSong(Song song, String from) {
        // A new source marks the queue as changed, so PlayerService's ACTION_PLAY starts the song
        // instead of keeping the current one playing.
        if (!AppState.currentCategory.equals(from)) {
            AppState.currentCategory = from;
            AppState.playlistChanged = true;
        }
        // indexOf picks the first equal song, so a song listed twice plays from its first place.
        AppState.playPosition = AppState.playlist.indexOf(song);
        startPlayer("action.ACTION_PLAY");
    }

    // PlayerService posts its song when it starts, pauses, resumes or ends the queue
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChange(Song song) {
        showSong(song);
        // playRequested is set by PlayerService.playList, so only a tap on a list's song expands
        // the panel. Clearing it keeps later pause, resume and end posts from expanding it again.
        if (AppState.playRequested) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            AppState.playRequested = false;
        }
    }

    private void showSong(Song song) {
        currentSong = song;
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        // The label offers the next action: "play" while PlayerService is paused, "pause" while it
        // plays.
        playButton.setText(PlayerService.paused ? R.string.player_play : R.string.player_pause);
        // favourite and download are server actions, for online songs only
        int visibility = AppState.isOnline ? View.VISIBLE : View.GONE;
        favButton.setVisibility(visibility);
        downloadButton.setVisibility(visibility);
    }

    /**
     * Each control is a startService call, and PlayerService picks the behaviour from the action
     * string in onStartCommand.
     */
    private void startPlayer(String action) {
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    private View.OnClickListener panelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // nothing to act on until a song is shown
            if (currentSong == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_player_play) {
                // PlayerService creates its player on the first toggle if none exists, so this
                // also starts playback from scratch.
                startPlayer("action.ACTION_TOGGLE");
            } else if (id == R.id.btn_player_next) {
                startPlayer("action.ACTION_NEXT");
            } else if (id == R.id.btn_player_prev) {
                startPlayer("action.ACTION_PREVIOUS");
            } else if (id == R.id.btn_player_fav) {
                toggleFavourite(currentSong);
            } else if (id == R.id.btn_player_download) {
                if (checkStoragePermission()) {
                    download(currentSong);
                }
            } else if (id == R.id.btn_player_add) {
                showAddToPlaylist(currentSong);
            }
        }
    };

    private void toggleFavourite(Song song) {
        // Posts "favourite_post" with the song id, the type "song" and the current user's id. The
        // toast shows the server's message whenever the reply was fetched, whatever its success
        // flag, and err_server when it was not.
        new ActionStatusTask(new StatusCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String status, String success, String message) {
                Toast.makeText(BaseActivity.this, status.equals("1") ? message : getString(R.string.err_server),
                        Toast.LENGTH_SHORT).show();
            }
        }, api.getApiRequest("favourite_post", 0, "", song.getId(), "", "song", "", "", "", "", "", "", "", "", "",
                AppState.userInfo.getId(), "", null)).execute();
    }

    // copies the song into the temp folder DownloadsFragment lists, then stores it
    private void download(final Song song) {
        // The folder is resolved on the UI thread before the download thread starts.
        final File dir = DownloadStore.folder(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message starts as success; any exception from the request, the file or the
                // store switches it to failure.
                int message = R.string.player_download_done;
                try {
                    dir.mkdirs();
                    // The whole body is read into memory, then written as the song id plus ".mp3",
                    // e.g. id "42" gives "42.mp3"; an existing file of that name is overwritten.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(song.getUrl()).build()).execute();
                    FileOutputStream out = new FileOutputStream(new File(dir, song.getId() + ".mp3"));
                    out.write(response.body().bytes());
                    out.close();
                    // The song is recorded as downloaded only after its file is written and
                    // closed.
                    new DownloadStore(BaseActivity.this).addDownload(song);
                    // the song lists refresh on this sticky event
                    BusProvider.getBus().postSticky(new Album("", "", "", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    message = R.string.player_download_failed;
                }
                // The anonymous Runnable needs an effectively final copy of message.
                final int shown = message;
                // A toast must be shown from the UI thread, not from the download thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BaseActivity.this, getString(shown), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void showAddToPlaylist(final Song song) {
        // The "http" prefix test matches PlayerService's and chooses between the playlists of
        // online songs and those of device songs.
        final Boolean online = song.getUrl().startsWith("http");
        final DownloadStore store = new DownloadStore(this);
        final ArrayList<PlaylistEvent> playlists = store.loadPlaylists(online);
        // With no playlist of the matching kind, a toast is shown and no dialog opens.
        if (playlists.size() == 0) {
            Toast.makeText(this, getString(R.string.err_no_playlist_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // names is kept parallel to playlists, so the dialog's index which maps straight back to
        // the chosen playlist.
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        // The dialog is kept in the shared dialog field.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.player_add_title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        store.addToPlaylist(playlists.get(which).getId(), song, online);
                        Toast.makeText(BaseActivity.this, getString(R.string.player_added), Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
