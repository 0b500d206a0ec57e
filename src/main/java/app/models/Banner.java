/*
 * Holds one home-screen banner as HomeLoadTask reads it from "home_banner": its id, title, image
 * and the songs it opens. It implements Serializable, so it can be written into a Bundle or Intent
 * extra.
 */
package app.models;

import app.items.Song;

import java.io.Serializable;
import java.util.ArrayList;

public class Banner implements Serializable {

    private String id, name, image;
    private ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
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
