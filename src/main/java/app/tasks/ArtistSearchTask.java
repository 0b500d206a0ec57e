package app.tasks;

import android.os.AsyncTask;

import app.interfaces.ArtistSearchListener;

import app.items.Artist;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads artists (artist list or an artist search). Elements with a "success" key are status
 * entries.
 */
public class ArtistSearchTask extends AsyncTask<String, String, String> {

    private ArtistSearchListener listener;
    private RequestBody params;

    private ArrayList<Artist> artists = new ArrayList<>();
    private String success = "0",
            message="";

    public ArtistSearchTask(ArtistSearchListener listener, RequestBody params) {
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
                if (!c.has("success")) {

                    String art_id = c.getString("id");
                    String art_name = c.getString("artist_name");
                    String art_img = c.getString("artist_image");
                    String art_img_thumb = c.getString("artist_image_thumb");

                    artists.add(new Artist(art_id, art_name, art_img, art_img_thumb));
                }
                else{
                    success=c.getString("success");
                    message=c.getString("msg");
                }
            }

            return "1";
        }catch (Exception e ){
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message,artists);
        super.onPostExecute(s);
    }
}
