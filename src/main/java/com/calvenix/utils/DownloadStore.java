/*
 * Keeps downloads, recently played songs and the user's playlists in a local SQLite database,
 * downloads.db at version 1. The downloads, recents and playlist_songs tables all use one column
 * set. songValues writes those columns and readSongs reads them back, so both must stay in step
 * with SONG_COLUMNS. Playlists sit in their own table with an auto-incremented pid and an online
 * flag stored as 1 or 0. Each playlist_songs row points to its playlist by that pid. Every method
 * opens the database through the helper itself; prepare only creates it ahead of time.
 */
package com.calvenix.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import app.items.PlaylistEvent;
import app.items.Song;

import com.calvenix.country.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The device's own data: downloads, recently played songs and the user's playlists (online TRUE =
 * playlists of server songs, FALSE = playlists of device tracks).
 */
public class DownloadStore extends SQLiteOpenHelper {

    /**
     * Every column is TEXT except is_favourite, which holds 0 or 1. onCreate runs only when the
     * file is first created, so existing databases keep whatever columns they were made with.
     */
    private static final String SONG_COLUMNS = "id TEXT, cat_id TEXT, cat_name TEXT, artist TEXT, url TEXT, "
            + "image_big TEXT, image_small TEXT, title TEXT, description TEXT, total_rate TEXT, avg_rate TEXT, "
            + "total_views TEXT, total_downloads TEXT, is_favourite INTEGER";

    public DownloadStore(Context context) {
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloads (" + SONG_COLUMNS + ")");
        // rowid grows with every insert, so the newest recent has the highest rowid
        db.execSQL("CREATE TABLE recents (" + SONG_COLUMNS + ")");
        // AUTOINCREMENT keeps pid values growing and never reused. The online column separates
        // playlists of server songs from playlists of device tracks.
        db.execSQL("CREATE TABLE playlists (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        db.execSQL("CREATE TABLE playlist_songs (pid TEXT, " + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // the folder downloaded songs are saved in, the one DownloadsFragment lists
    public static File folder(Context context) {
        // Resolves to the folder named after the app, with a temp folder inside it, at the
        // external storage root.
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/temp");
    }

    // creates the database if it isn't there yet
    public void prepare() {
        getWritableDatabase();
    }

    public void addRecent(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        // Removing any earlier row for the same id keeps one row per song and gives the replay the
        // highest rowid. For example, replaying song 7 after songs 7 and then 9 were stored moves
        // 7 after 9 in getRecent's order.
        db.delete("recents", "id = ?", new String[]{song.getId()});
        db.insert("recents", null, songValues(song));
    }

    public ArrayList<Song> getRecent(boolean newestFirst, String limit) {
        String order = newestFirst ? "DESC" : "ASC";
        // limit is passed as a bound argument. For example, newestFirst true with "10" returns the
        // ten latest plays.
        return readSongs(getReadableDatabase().rawQuery(
                "SELECT * FROM recents ORDER BY rowid " + order + " LIMIT ?", new String[]{limit}));
    }

    public void addDownload(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("downloads", "id = ?", new String[]{song.getId()});
        db.insert("downloads", null, songValues(song));
    }

    public ArrayList<Song> loadDownloads() {
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM downloads", null));
    }

    public void removeDownload(String id) {
        getWritableDatabase().delete("downloads", "id = ?", new String[]{id});
    }

    public ArrayList<PlaylistEvent> loadPlaylists(Boolean online) {
        ArrayList<PlaylistEvent> playlists = new ArrayList<>();
        // Ordering by pid lists the playlists in the order they were created.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT pid, name FROM playlists WHERE online = ? ORDER BY pid", new String[]{onlineArg(online)});
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            playlists.add(new PlaylistEvent(id, cursor.getString(1), loadPlaylistSongs(id, online)));
        }
        cursor.close();
        return playlists;
    }

    // returns all playlists of that kind, the new one included
    public ArrayList<PlaylistEvent> addPlaylist(String name, Boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", onlineArg(online));
        // The pid that insert returns is not kept; callers find the new playlist in the reloaded
        // list.
        getWritableDatabase().insert("playlists", null, values);
        return loadPlaylists(online);
    }

    // a song is in a playlist once; adding it again moves it to the end
    public void addToPlaylist(String playlistId, Song song, Boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete is limited to this playlist, so one song can sit in several playlists.
        db.delete("playlist_songs", "pid = ? AND id = ?", new String[]{playlistId, song.getId()});
        ContentValues values = songValues(song);
        values.put("pid", playlistId);
        db.insert("playlist_songs", null, values);
    }

    public ArrayList<Song> loadPlaylistSongs(String playlistId, Boolean online) {
        // The join returns songs only when the playlist has the requested online flag, so an
        // unknown id or the wrong flag gives an empty list. Rowid order is insertion order, so a
        // song that addToPlaylist added again comes last.
        return readSongs(getReadableDatabase().rawQuery(
                "SELECT s.* FROM playlist_songs s JOIN playlists p ON p.pid = s.pid"
                        + " WHERE s.pid = ? AND p.online = ? ORDER BY s.rowid",
                new String[]{playlistId, onlineArg(online)}));
    }

    private String onlineArg(Boolean online) {
        // A null online throws when it is unboxed.
        return online ? "1" : "0";
    }

    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("id", song.getId());
        values.put("cat_id", song.getCatId());
        values.put("cat_name", song.getCatName());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image_big", song.getImageBig());
        values.put("image_small", song.getImageSmall());
        values.put("title", song.getTitle());
        values.put("description", song.getDescription());
        values.put("total_rate", song.getTotalRate());
        values.put("avg_rate", song.getAvgRate());
        values.put("total_views", song.getTotalViews());
        values.put("total_downloads", song.getTotalDownloads());
        // Any value other than Boolean.TRUE, null included, stores 0.
        values.put("is_favourite", Boolean.TRUE.equals(song.getIsFavourite()) ? 1 : 0);
        return values;
    }

    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are found by name, so the order of SELECT * does not matter and the extra
            // pid column of playlist_songs is ignored. A missing column throws
            // IllegalArgumentException.
            songs.add(new Song(
                    cursor.getString(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cat_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("cat_name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("artist")),
                    cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image_big")),
                    cursor.getString(cursor.getColumnIndexOrThrow("image_small")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")),
                    cursor.getString(cursor.getColumnIndexOrThrow("description")),
                    cursor.getString(cursor.getColumnIndexOrThrow("total_rate")),
                    cursor.getString(cursor.getColumnIndexOrThrow("avg_rate")),
                    cursor.getString(cursor.getColumnIndexOrThrow("total_views")),
                    cursor.getString(cursor.getColumnIndexOrThrow("total_downloads")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("is_favourite")) == 1));
        }
        // The cursor is closed here, so each caller passes in a fresh cursor and must not use it
        // afterwards.
        cursor.close();
        return songs;
    }
}
