package com.calvenix.country;

import android.os.Bundle;

import com.calvenix.utils.DownloadStore;

import app.items.PlaylistEvent;

/**
 * Songs of a playlist of device tracks (extra "item"), read from DownloadStore.
 */
public class SongByOFFPlaylistActivity extends SongListActivity {

    private PlaylistEvent playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = (PlaylistEvent) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(playlist.getName());
        listKey = "offplaylist" + playlist.getId();
        online = false;
        loadSongs();
    }

    @Override
    protected void loadSongs() {
        songs.clear();
        songs.addAll(new DownloadStore(this).loadPlaylistSongs(playlist.getId(), false));
        showSongs();
    }
}
