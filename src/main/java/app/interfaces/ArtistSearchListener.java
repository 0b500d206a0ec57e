package app.interfaces;

import app.items.Artist;

import java.util.ArrayList;

/**
 * Start and end of an artist search, with its status fields.
 */
public interface ArtistSearchListener {

    void onStart();

    void onEnd(String status, String success, String message, ArrayList<Artist> artists);
}
