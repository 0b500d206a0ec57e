package com.calvenix.country;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.SongFetchCallback;
import app.items.Song;
import app.tasks.SongListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * A titled list of songs; a tap makes the list the play queue and plays the tapped song.
 * Subclasses fill songs in loadSongs, from the server through fetchSongs or from the device,
 * and then call showSongs.
 */
public abstract class SongListActivity extends AppCompatActivity {

    private ApiHelper apiHelper;
    protected ArrayList<Song> songs = new ArrayList<>();
    /**
     * Compared with AppState.currentCategory to tell whether the play queue was built from this
     * list.
     */
    protected String listKey = "";
    /**
     * The SongAdapter type: false for device tracks.
     */
    protected Boolean online = true;
    /**
     * One of err_no_songs_found, err_internet_not_conn and err_server; it picks the empty view.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.song_list_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        apiHelper = new ApiHelper(this);
        errorMessage = getString(R.string.err_no_songs_found);
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        songList = findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
    }

    /**
     * Fills songs again and shows them; the retry button of the empty view calls it too.
     */
    protected abstract void loadSongs();

    /**
     * Replaces songs with the server's answer to method for this id.
     */
    protected void fetchSongs(String method, String id) {
        if (apiHelper.isNetworkAvailable()) {
            new SongListTask(new SongFetchCallback() {
                @Override
                public void onStart() {
                    songs.clear();
                    emptyContainer.setVisibility(View.GONE);
                    songList.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String status, String success, String message, ArrayList<Song> results) {
                    if (status.equals("1")) {
                        if (success.equals("-1")) {
                            apiHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                        } else if (success.equals("-2")) {
                            apiHelper.showInfoDialog(message);
                        }
                        songs.addAll(results);
                        errorMessage = getString(R.string.err_no_songs_found);
                    } else {
                        errorMessage = getString(R.string.err_server);
                    }
                    progressBar.setVisibility(View.GONE);
                    showSongs();
                }
            }, apiHelper.getApiRequest(method, 1, "", id, "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    protected void showSongs() {
        SongAdapter songAdapter = new SongAdapter(this, songs, new AdapterClickCallback() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                PlayerService.playList(SongListActivity.this, songs, listKey, position);
            }
        }, online ? "online" : "offline");
        songList.setAdapter(songAdapter);
        showEmptyState();
    }

    private void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            apiHelper.showEmptyView(emptyContainer, errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
        }
    }
}
