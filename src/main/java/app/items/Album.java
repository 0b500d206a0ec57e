/*
 * Album record of id, name, image, thumb and artist; only id and name have getters.
 */
package app.items;

import java.io.Serializable;

public class Album implements Serializable {

    private String id, name, image, thumb, artist;

    public Album(String id, String name, String image, String thumb) {
        // The four-argument form stores an empty artist string.
        this(id, name, image, thumb, "");
    }

    public Album(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
