package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Playlist;

/**
 * Server playlist grid cell, with the loading row while more pages may come.
 */
public class PlaylistAdapter extends RowAdapter<Playlist> {

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
        super(playlists, R.layout.row_cell, null, true);
    }

    @Override
    protected String nameOf(Playlist playlist) {
        return playlist.getName();
    }
}
