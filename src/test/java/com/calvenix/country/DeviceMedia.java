/*
 * Acts as a content provider registered under the MediaStore authority, answering every query from
 * a small track table. It also registers each track's file path with Robolectric's media player so
 * those files can be played. register chooses between the full table and an empty one before the
 * provider is set up. query builds one row per track, takes the _id column from the album, artist
 * or track id depending on the last path segment, and skips rows that fail the selection or repeat
 * an _id.
 */
package com.calvenix.country;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.HashSet;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The device's media store (MediaStore.Audio media, albums, artists) holding a few tracks, whose files the media player knows. */
public class DeviceMedia extends ContentProvider {

    /** id, title, artist id, artist, album id, album */
    static final String[][] TRACKS = {{"101", "Dust Road", "7", "Ann Hill", "31", "Dust"},
            {"102", "Rain Creek", "7", "Ann Hill", "32", "Rain"}, {"103", "Dust Barn", "8", "Bo Lee", "31", "Dust"}};
    /**
     * This is the table query reads; register sets it to TRACKS or to no tracks at all.
     */
    private static String[][] tracks;

    static void register(boolean withTracks) {
        tracks = withTracks ? TRACKS : new String[0][];
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        for (String[] t : TRACKS) {
            // Media info is registered for all three paths even when the table is empty, each with
            // a duration of 1000 ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(t[0])), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    static String path(String id) {
        return "/storage/emulated/0/Music/" + id + ".mp3";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String table = uri.getLastPathSegment();
        HashSet<String> seen = new HashSet<>();
        for (String[] t : tracks) {
            HashMap<String, String> row = new HashMap<>();
            row.put("_data", path(t[0]));
            row.put("title", t[1]);
            row.put("artist_id", t[2]);
            row.put("artist", t[3]);
            row.put("album_id", t[4]);
            row.put("album", t[5]);
            row.put("album_art", "/storage/emulated/0/Music/art" + t[4] + ".png");
            // For example, an albums query gives tracks 101 and 103 the same _id of 31, so the
            // seen set keeps only the first and album 31 appears once.
            row.put("_id", table.equals("albums") ? t[4] : table.equals("artists") ? t[2] : t[0]);
            // Only the selection's first space-separated word is used, as a column name compared
            // for equality with args[0]; the rest of the selection is ignored.
            if ((selection == null || row.get(selection.split(" ")[0]).equals(args[0])) && seen.add(row.get("_id"))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) {
                    // A projected column the row does not have is filled with null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
