package app.items;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One of the user's own playlists on the device; the song lists also post it on the bus.
 */
public class PlaylistEvent implements Serializable {

    private String id, name;
    private ArrayList<Song> songs;

    public PlaylistEvent(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
