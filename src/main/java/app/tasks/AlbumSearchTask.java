package app.tasks;

import app.interfaces.AlbumSearchListener;

import app.items.Album;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads albums (album list, an artist's albums or an album search).
 */
public class AlbumSearchTask extends ListTask<Album> {

    private AlbumSearchListener listener;

    public AlbumSearchTask(AlbumSearchListener listener, RequestBody params) {
        super(params);
        this.listener = listener;
    }

    // an album element, as the album lists and the home answer carry it
    static Album album(JSONObject c) throws JSONException {
        return new Album(c.getString("aid"), c.getString("album_name"), c.getString("album_image"),
                c.getString("album_image_thumb"));
    }

    @Override
    protected Album parse(JSONObject c) throws JSONException {
        return album(c);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s,success,message,items);
        super.onPostExecute(s);
    }
}
