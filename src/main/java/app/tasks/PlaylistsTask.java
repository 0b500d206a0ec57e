/*
 * Fetches playlists from the server on a background thread and passes them to PlaylistLoadListener
 * with a completion code, success flag and message. The response array can mix playlist entries
 * with a status entry. Each element is sorted by whether it carries a success key. onStart runs on
 * the UI thread before the request.
 */
package app.tasks;

import android.os.AsyncTask;

import app.interfaces.PlaylistLoadListener;

import app.items.Playlist;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistsTask extends AsyncTask<String, String, String> {

    private PlaylistLoadListener listener;
    private RequestBody params;

    private ArrayList<Playlist> playlists = new ArrayList<>();
    private String success = "0",
            message="";

    public PlaylistsTask(PlaylistLoadListener listener, RequestBody params) {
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
            JSONArray jsonArray = rootObject.getJSONArray("ONLINE_MP3");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                // Elements with a success key are status records. Every other element is read as a
                // playlist with id, name, image and thumbnail.
                if (!c.has("success")) {

                    String a_id = c.getString("pid");
                    String a_name = c.getString("playlist_name");
                    String a_img = c.getString("playlist_image");
                    String a_img_thumb = c.getString("playlist_image_thumb");

                    Playlist playlist = new Playlist(a_id, a_name, a_img, a_img_thumb);

                    playlists.add(playlist);
                }
                else{
                    success=c.getString("success");
                    message=c.getString("msg");
                }
            }

            // "1" means the whole response was parsed. With "0", playlists added before the
            // failing element are still handed to onEnd.
            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String s) {

        // success stays "0" and message empty when the response holds only playlists and no status
        // element.
        listener.onEnd(s,success,message,playlists);

        super.onPostExecute(s);
    }


}
