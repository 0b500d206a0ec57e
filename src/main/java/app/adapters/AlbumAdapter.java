package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.items.Album;

/**
 * Album grid cell, with the loading row while showFooter and more pages may come.
 */
public class AlbumAdapter extends RowAdapter<Album> {

    public AlbumAdapter(Context context, ArrayList<Album> albums, Boolean showFooter) {
        super(albums, R.layout.row_cell, null, showFooter);
    }

    @Override
    protected String nameOf(Album album) {
        return album.getName();
    }
}
