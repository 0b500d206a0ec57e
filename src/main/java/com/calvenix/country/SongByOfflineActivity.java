/*
 * Lists the device tracks whose artist id or album id equals the "id" extra, read through the
 * MediaStore content resolver. onCreate sets the title and list key and turns the online flag off,
 * all before loadSongs runs. loadSongs then turns each row into a Song and hands the list to
 * SongListActivity.showSongs.
 */
package com.calvenix.country;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import app.items.Song;

/**
 * Device tracks of one artist or album (extras "type", "id", "name"), read from the media store.
 */
public class SongByOfflineActivity extends SongListActivity {

    private String type;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        // The "offline" prefix keeps this key apart from the online lists' keys built from the
        // same type and id.
        listKey = "offline" + type + id;
        online = false;
        loadSongs();
    }

    @Override
    protected void loadSongs() {
        songs.clear();
        // Every type other than the artist string filters by album id.
        String column = type.equals(getString(R.string.artist)) ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
        String[] projection = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ALBUM};
        // The id is bound as a selection argument. A null cursor leaves songs empty, so showSongs
        // shows the empty view.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, column + " = ?", new String[]{id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // By the field order that DownloadStore.readSongs uses, the album id and name fill
                // the category slots and the file path fills url. The image and description slots
                // are empty and the count slots are "0".
                songs.add(new Song(String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))),
                        String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)),
                        "", "",
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)),
                        "", "0", "0", "0", "0", false));
            }
            cursor.close();
        }
        showSongs();
    }
}
