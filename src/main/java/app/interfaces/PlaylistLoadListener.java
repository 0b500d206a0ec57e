package app.interfaces;

import app.items.Playlist;

import java.util.ArrayList;

/**
 * Start and end of a playlist load, with its status fields.
 */
public interface PlaylistLoadListener {

    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Playlist> playlists);
}
