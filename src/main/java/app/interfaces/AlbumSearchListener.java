package app.interfaces;

import app.items.Album;

import java.util.ArrayList;

/**
 * Start and end of an album search, with its status fields.
 */
public interface AlbumSearchListener {

    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Album> albums);
}
