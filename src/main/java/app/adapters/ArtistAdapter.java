package app.adapters;

import android.content.Context;

import com.calvenix.country.R;
import com.calvenix.utils.AppState;

import java.util.ArrayList;

import app.items.Artist;

/**
 * Artist grid cell, with the loading row while more pages may come. The device's artists
 * (AppState.artists) come all at once, so they get no loading row.
 */
public class ArtistAdapter extends RowAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.row_cell, null, artists != AppState.artists);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }
}
