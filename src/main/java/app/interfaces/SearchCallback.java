package app.interfaces;

import app.items.Album;
import app.items.Artist;
import app.items.Song;

import java.util.ArrayList;

/**
 * Start and end of a search returning songs, artists and albums.
 */
public interface SearchCallback {

    void onStart();

    void onEnd(String status, ArrayList<Song> songs, ArrayList<Artist> artists, ArrayList<Album> albums);
}
