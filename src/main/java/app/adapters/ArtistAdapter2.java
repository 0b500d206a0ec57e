/*
 * Artist card adapter over the caller's list that shows each artist's name in row_card; taps go to
 * no callback and no loading row is added.
 */
package app.adapters;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Artist;

/**
 * Artist card of the horizontal rows.
 */
public class ArtistAdapter2 extends RowAdapter<Artist> {

    public ArtistAdapter2(ArrayList<Artist> artists) {
        super(artists, R.layout.row_card, null, false);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }
}
