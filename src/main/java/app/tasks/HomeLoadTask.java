/*
 * Fetches the home screen in one request and splits the "ONLINE_MP3" object into four lists.
 * doInBackground fills the list fields off the UI thread, and onPostExecute hands them with the
 * status to the HomeLoadCallback. onStart is called before the request. Album and artist elements
 * are read with the same helpers AlbumSearchTask and ArtistSearchTask use, so all screens parse
 * them alike.
 */
package app.tasks;

import android.os.AsyncTask;

import app.callbacks.HomeLoadCallback;

import app.items.Album;
import app.items.Artist;
import app.items.Song;
import app.models.Banner;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the home screen: banners with their songs, latest albums, featured artists and trending
 * songs. "ONLINE_MP3" is an object here, as in SearchTask.
 */
public class HomeLoadTask extends AsyncTask<String, String, String> {

    /**
     * These lists are filled in doInBackground and only read in onPostExecute, which AsyncTask
     * runs after it, so no locking is needed. On failure they keep whatever was parsed before the
     * exception.
     */
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<Album> albums = new ArrayList<>();
    private ArrayList<Artist> artists = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    private HomeLoadCallback listener;
    private RequestBody params;

    public HomeLoadTask(HomeLoadCallback listener, RequestBody params) {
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

            JSONObject rootObject = new JSONObject(jsonStr).getJSONObject("ONLINE_MP3");

            // Each of the four arrays is required: a missing key throws and the task returns "0",
            // though earlier sections, such as banners already added, stay in their lists.
            JSONArray bannersArr = rootObject.getJSONArray("home_banner");
            for (int i = 0; i < bannersArr.length(); i++) {
                JSONObject c = bannersArr.getJSONObject(i);

                String b_id = c.getString("bid");
                String b_name = c.getString("banner_title");
                String b_img = c.getString("banner_image");
                ArrayList<Song> b_songs = parseSongs(c.getJSONArray("songs_list"));

                banners.add(new Banner(b_id, b_name, b_img, b_songs));
            }

            JSONArray albumsArr = rootObject.getJSONArray("latest_album");
            for (int i = 0; i < albumsArr.length(); i++) {
                albums.add(AlbumSearchTask.album(albumsArr.getJSONObject(i)));
            }

            JSONArray artistsArr = rootObject.getJSONArray("featured_artist");
            for (int i = 0; i < artistsArr.length(); i++) {
                artists.add(ArtistSearchTask.artist(artistsArr.getJSONObject(i)));
            }

            songs.addAll(parseSongs(rootObject.getJSONArray("trending_songs")));

            // "1" means the answer was fetched and parsed in full; this answer carries no separate
            // success flag.
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Every song key is read strictly, so one song missing a field aborts the whole home load, not
     * just that song.
     */
    private ArrayList<Song> parseSongs(JSONArray songsArr) throws Exception {
        ArrayList<Song> list = new ArrayList<>();
        for (int i = 0; i < songsArr.length(); i++) {

            JSONObject c = songsArr.getJSONObject(i);

            String song_id=c.getString("id");
            String song_cat_id=c.getString("cat_id");
            String song_cat_name=c.getString("category_name");
            String song_artist_name=c.getString("mp3_artist");
            String song_title=c.getString("mp3_title");
            String song_url=c.getString("mp3_url");
            String song_description=c.getString("mp3_description");
            // Spaces in thumbnail paths are escaped so the URL loads, e.g. "a b.jpg" becomes
            // "a%20b.jpg"; other characters are left as they are.
            String song_img_b=c.getString("mp3_thumbnail_b").replace(" ","%20");
            String song_img_s=c.getString("mp3_thumbnail_s").replace(" ","%20");
            String song_tot_rate=c.getString("total_rate");
            String song_avg_rate=c.getString("rate_avg");
            String song_tot_views=c.getString("total_views");
            String song_tot_downld=c.getString("total_download");
            Boolean song_is_fav=c.getBoolean("is_favourite");

            list.add(new Song(song_id,song_cat_id,song_cat_name,song_artist_name
                    ,song_url,song_img_b,
                    song_img_s,song_title,song_description,
                    song_tot_rate,song_avg_rate,song_tot_views,song_tot_downld,song_is_fav));
        }
        return list;
    }

    @Override
    protected void onPostExecute(String s) {
        // The lists are passed even when s is "0", so the callback should check the status before
        // trusting them.
        listener.onLoadFinished(s, banners, albums, artists, songs);
        super.onPostExecute(s);
    }
}
