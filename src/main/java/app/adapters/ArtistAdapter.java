package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Artist;

/**
 * Artist grid cell; no loading row, as no caller removes it.
 */
public class ArtistAdapter extends RowAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        super(artists, R.layout.row_cell, null, false);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }
}
