package com.calvenix.country;

import android.os.Bundle;

import com.calvenix.utils.DownloadStore;

import app.items.PlaylistEvent;

/**
 * Songs of one of my playlists of online songs (extra "item"), read from DownloadStore.
 * SongByOFFPlaylistActivity shows a playlist of device tracks the same way.
 */
public class SongByMyPlaylistActivity extends SongListActivity {

    private PlaylistEvent playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = (PlaylistEvent) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(playlist.getName());
        listKey = "myplaylist" + playlist.getId();
        loadSongs();
    }

    @Override
    protected void loadSongs() {
        songs.clear();
        songs.addAll(new DownloadStore(this).loadPlaylistSongs(playlist.getId(), online));
        // Songs are added to the playlist from the player panel.
        PlayerService.listLoaded(listKey);
        showSongs();
    }
}
