/*
 * Listener for a load that reports its start, then a status with the banner, album, artist and
 * song lists.
 */
package app.callbacks;

import app.items.Album;
import app.items.Artist;
import app.items.Song;
import app.models.Banner;

import java.util.ArrayList;

public interface HomeLoadCallback {

    void onStart();

    void onLoadFinished(String status, ArrayList<Banner> banners, ArrayList<Album> albums, ArrayList<Artist> artists, ArrayList<Song> songs);
}
