package com.calvenix.country;

import android.os.Bundle;

/**
 * Songs of a playlist of device tracks (extra "item"), read from DownloadStore.
 */
public class SongByOFFPlaylistActivity extends SongByMyPlaylistActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        online = false;
        super.onCreate(savedInstanceState);
    }
}
