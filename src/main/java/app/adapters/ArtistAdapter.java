package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Artist;

/**
 * Artist grid cell, with the loading row while more pages may come.
 */
public class ArtistAdapter extends RowAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.row_cell, null, true);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }
}
