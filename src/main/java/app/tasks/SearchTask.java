/*
 * Runs a combined search request on a background thread and splits the response into albums,
 * artists and songs. All three lists go to SearchCallback.onEnd with "1" or "0" for whether
 * parsing completed. Here ONLINE_MP3 is an object, not an array, holding the arrays search_album,
 * search_artist and search_songs, parsed in that order. onStart is called on the UI thread before
 * the request begins.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.SearchCallback;

import app.items.Album;
import app.items.Artist;
import app.items.Song;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchTask extends AsyncTask<String, String, String> {

    /**
     * Filled in doInBackground and handed over in onPostExecute; each task instance is meant to
     * run once, so the lists start empty.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();

    private SearchCallback listener;
    private RequestBody params;

    public SearchTask(SearchCallback listener, RequestBody params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String jsonStr = NetworkUtils.postRequest(AppState.serverUrl, params);

            // getJSONObject throws if ONLINE_MP3 is missing or is an array, which gives "0" with
            // all three lists empty.
            JSONObject rootObject = new JSONObject(jsonStr).getJSONObject("ONLINE_MP3");

            JSONArray albumsArr = rootObject.getJSONArray("search_album");
            for (int i = 0; i < albumsArr.length(); i++) {
                JSONObject c = albumsArr.getJSONObject(i);

                String a_id = c.getString("aid");
                String a_name = c.getString("album_name");
                String a_img = c.getString("album_image");
                String a_img_thumb = c.getString("album_image_thumb");

                Album album = new Album(a_id, a_name, a_img, a_img_thumb);

                albums.add(album);
            }

            // A missing key throws and skips every later section. For example, a response without
            // search_artist gives "0" with albums filled but artists and songs empty.
            JSONArray artistsArr = rootObject.getJSONArray("search_artist");
            for (int i = 0; i < artistsArr.length(); i++) {

                JSONObject c = artistsArr.getJSONObject(i);
                String art_id = c.getString("id");
                String art_name = c.getString("artist_name");
                String art_img = c.getString("artist_image");
                String art_img_thumb = c.getString("artist_image_thumb");

                Artist artist = new Artist(art_id, art_name, art_img, art_img_thumb);

                artists.add(artist);
            }

            JSONArray songsArr = rootObject.getJSONArray("search_songs");
            for (int i = 0; i < songsArr.length(); i++) {

                JSONObject c = songsArr.getJSONObject(i);

                String song_id=c.getString("id");
                String song_cat_id=c.getString("cat_id");
                String song_cat_name=c.getString("category_name");
                String song_artist_name=c.getString("mp3_artist");
                String song_title=c.getString("mp3_title");
                String song_url=c.getString("mp3_url");
                String song_description=c.getString("mp3_description");
                // Spaces in thumbnail URLs are encoded, so "my pic.jpg" becomes "my%20pic.jpg";
                // mp3_url is kept as received.
                String song_img_b=c.getString("mp3_thumbnail_b").replace(" ","%20");
                String song_img_s=c.getString("mp3_thumbnail_s").replace(" ","%20");
                String song_tot_rate=c.getString("total_rate");
                String song_avg_rate=c.getString("rate_avg");
                String song_tot_views=c.getString("total_views");
                String song_tot_downld=c.getString("total_download");
                // getBoolean throws for values other than a boolean or the strings "true"/"false".
                // That aborts the song loop with songs read so far kept.
                Boolean song_is_fav=c.getBoolean("is_favourite");

                // The constructor's argument order differs from the read order: the URL comes
                // before the thumbnails, and the title after them.
                Song song= new Song(song_id,song_cat_id,song_cat_name,song_artist_name
                        ,song_url,song_img_b,
                        song_img_s,song_title,song_description,
                        song_tot_rate,song_avg_rate,song_tot_views,song_tot_downld,song_is_fav);
                songs.add(song);
            }

            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // When s is "0", each list may be empty or partly filled, depending on where parsing
        // stopped.
        listener.onEnd(s, songs,artists,albums);
        super.onPostExecute(s);
    }
}
