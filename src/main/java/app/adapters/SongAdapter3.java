package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.interfaces.AdapterClickCallback;
import app.items.Song;

/**
 * Song card of the horizontal rows: title and artist.
 */
public class SongAdapter3 extends RowAdapter<Song> {

    public SongAdapter3(Context context, ArrayList<Song> songs, AdapterClickCallback callback) {
        super(songs, R.layout.row_song_card, callback, false);
    }

    @Override
    protected String nameOf(Song song) {
        return song.getTitle();
    }

    @Override
    protected void bind(View row, Song song) {
        super.bind(row, song);
        ((TextView) row.findViewById(R.id.tv_info)).setText(song.getArtist());
    }
}
