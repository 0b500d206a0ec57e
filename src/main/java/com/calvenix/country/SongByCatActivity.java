package com.calvenix.country;

import android.content.Intent;
import android.os.Bundle;

import app.items.Song;

import java.util.ArrayList;

/**
 * Songs of a category, artist, album or banner (extras "type", "id", "name"). A banner brings
 * its songs in the "songs" extra; the others are asked from the server.
 */
public class SongByCatActivity extends SongListActivity {

    private String type;
    private String id;
    /**
     * Opened from a push message with nothing below it, so back goes on to MainActivity.
     */
    private Boolean isPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        isPush = getIntent().getBooleanExtra("isPush", false);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        listKey = type + id;
        loadSongs();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void loadSongs() {
        if (type.equals(getString(R.string.banner))) {
            songs.clear();
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            showSongs();
        } else if (type.equals(getString(R.string.artist))) {
            fetchSongs("artist_songs", id);
        } else if (type.equals(getString(R.string.albums))) {
            fetchSongs("album_songs", id);
        } else {
            fetchSongs("cat_songs", id);
        }
    }

    @Override
    public void onBackPressed() {
        if (isPush) {
            startActivity(new Intent(this, MainActivity.class));
        }
        super.onBackPressed();
    }
}
