package app.interfaces;

import app.items.Song;

import java.util.ArrayList;

/**
 * SongPagesFragment reads status "1" as answered, with success "-1"/"-2" as errors.
 */
public interface SongFetchCallback {

    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Song> songs);
}
