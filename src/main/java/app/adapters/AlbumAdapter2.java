/*
 * Album card adapter over the caller's list that shows each album's name in row_card; it takes no
 * click callback and adds no loading row.
 */
package app.adapters;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Album;

/**
 * Album card of the horizontal rows.
 */
public class AlbumAdapter2 extends RowAdapter<Album> {

    public AlbumAdapter2(ArrayList<Album> albums) {
        super(albums, R.layout.row_card, null, false);
    }

    @Override
    protected String nameOf(Album album) {
        return album.getName();
    }
}
