/*
 * Shows the songs of the server playlist passed as the "item" extra. They are fetched with the
 * playlist_songs method through SongListActivity.fetchSongs, and the retry button fetches them
 * again the same way.
 */
package com.calvenix.country;

import android.os.Bundle;

import app.items.Playlist;

/**
 * Songs of a server playlist (extra "item").
 */
public class SongByServerPlaylistActivity extends SongListActivity {

    private Playlist playlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = (Playlist) getIntent().getSerializableExtra("item");
        getSupportActionBar().setTitle(playlist.getName());
        // Concatenation turns a missing "type" extra into the prefix "null".
        listKey = getIntent().getStringExtra("type") + playlist.getId();
        loadSongs();
    }

    @Override
    protected void loadSongs() {
        fetchSongs("playlist_songs", playlist.getId());
    }
}
