package app.adapters;

import android.content.Context;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.interfaces.AdapterClickCallback;
import app.items.Song;

/**
 * Song card of the horizontal rows: the song row as a card.
 */
public class SongAdapter3 extends SongAdapter {

    public SongAdapter3(Context context, ArrayList<Song> songs, AdapterClickCallback callback) {
        super(songs, R.layout.row_song_card, callback);
    }
}
