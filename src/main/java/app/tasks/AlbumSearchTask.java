package app.tasks;

import android.os.AsyncTask;

import app.interfaces.AlbumSearchListener;

import app.items.Album;

import com.calvenix.utils.AppState;
import com.calvenix.utils.NetworkUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads albums (album list, an artist's albums or an album search). Elements with a "success" key
 * are status entries.
 */
public class AlbumSearchTask extends AsyncTask<String, String, String> {

    private AlbumSearchListener listener;
    private RequestBody params;

    private ArrayList<Album> albums = new ArrayList<>();
    private String success = "0",
            message="";

    public AlbumSearchTask(AlbumSearchListener listener, RequestBody params) {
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

                    String a_id = c.getString("aid");
                    String a_name = c.getString("album_name");
                    String a_img = c.getString("album_image");
                    String a_img_thumb = c.getString("album_image_thumb");

                    albums.add(new Album(a_id, a_name, a_img, a_img_thumb));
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
        listener.onEnd(s,success,message,albums);
        super.onPostExecute(s);
    }
}
