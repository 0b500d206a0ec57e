/*
 * Loads a song list from the server on a background thread and returns it to SongFetchCallback
 * with a completion code, success flag and message. The response array may hold songs directly, or
 * wrap them in a songs_list array inside its first element. Song entries are told apart from
 * status entries by the absence of a success key. onStart runs on the UI thread before the
 * request.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.SongFetchCallback;

import app.items.Song;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListTask extends AsyncTask<String, String, String> {

    private SongFetchCallback listener;
    private RequestBody params;

    private String success = "0",
            message="";

    private ArrayList<Song> songs = new ArrayList<>();

    public SongListTask(SongFetchCallback listener, RequestBody params) {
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

            JSONObject rootObject = new JSONObject(jsonStr);
            JSONArray songsArr = rootObject.getJSONArray("ONLINE_MP3");

            // Some responses wrap the songs in a "songs_list" array inside the first element
            if(songsArr.length()>0){
                JSONObject c = songsArr.getJSONObject(0);
                // Only the first element is checked. When it has songs_list, that inner array
                // fully replaces the outer one, so the outer array's other elements are not read.
                if(c.has("songs_list")){
                    songsArr=c.getJSONArray("songs_list");
                }

            }

            for (int i = 0; i < songsArr.length(); i++) {

                JSONObject c = songsArr.getJSONObject(i);

                // An element with success only sets success and message. A status-only response
                // therefore yields an empty list with the server's message.
                if(!c.has("success")) {

                    String song_id = c.getString("id");
                    String song_cat_id = c.getString("cat_id");
                    String song_cat_name = c.getString("category_name");
                    String song_artist_name = c.getString("mp3_artist");
                    String song_title = c.getString("mp3_title");
                    String song_url = c.getString("mp3_url");
                    String song_description = c.getString("mp3_description");
                    // Thumbnail spaces become %20, so "a b.jpg" becomes "a%20b.jpg"; mp3_url is
                    // left as received.
                    String song_img_b = c.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String song_img_s = c.getString("mp3_thumbnail_s").replace(" ", "%20");
                    String song_tot_rate = c.getString("total_rate");
                    String song_avg_rate = c.getString("rate_avg");
                    String song_tot_views = c.getString("total_views");
                    String song_tot_downld = c.getString("total_download");
                    // A non-boolean is_favourite throws and ends parsing with "0", keeping the
                    // songs already added.
                    Boolean song_is_fav = c.getBoolean("is_favourite");

                    Song song = new Song(song_id, song_cat_id, song_cat_name, song_artist_name
                            , song_url, song_img_b,
                            song_img_s, song_title, song_description,
                            song_tot_rate, song_avg_rate, song_tot_views, song_tot_downld, song_is_fav);
                    songs.add(song);
                }

                else{
                    success=c.getString("success");
                    message=c.getString("msg");
                }

            }

            // "1" only says the request and every element parsed. The server's verdict is in
            // success, and it stays "0" when no status element was present.
            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }
    @Override
    protected void onPostExecute(String s) {

        listener.onEnd(s,success,message,songs);
        super.onPostExecute(s);
    }
}
