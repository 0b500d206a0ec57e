package app.tasks;

import app.interfaces.ArtistSearchListener;

import app.items.Artist;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads artists (artist list or an artist search).
 */
public class ArtistSearchTask extends ListTask<Artist> {

    private ArtistSearchListener listener;

    public ArtistSearchTask(ArtistSearchListener listener, RequestBody params) {
        super(params);
        this.listener = listener;
    }

    // an artist element, as the artist lists and the home answer carry it
    static Artist artist(JSONObject c) throws JSONException {
        return new Artist(c.getString("id"), c.getString("artist_name"), c.getString("artist_image"),
                c.getString("artist_image_thumb"));
    }

    @Override
    protected Artist parse(JSONObject c) throws JSONException {
        return artist(c);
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
