/*
 * Song rows built on RowAdapter. The title goes in tv_name and is also what the filter matches.
 * The artist goes in tv_info, and taps go to the given callback as an index into the full list.
 * The protected constructor lets a subclass pick its own layout.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvenix.country.R;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

import app.interfaces.AdapterClickCallback;
import app.items.Song;

/**
 * Song list row: title and artist. type ("online", "offline", "downloads") names the list's source; the row
 * is the same for all.
 */
public class SongAdapter extends RowAdapter<Song> {

    public SongAdapter(Context context, ArrayList<Song> songs, AdapterClickCallback callback, String type) {
        this(songs, R.layout.row_song, callback);
    }

    protected SongAdapter(ArrayList<Song> songs, int layout, AdapterClickCallback callback) {
        // The footer is always off, so song lists never show a loading row.
        super(songs, layout, callback, false);
    }

    @Override
    protected String nameOf(Song song) {
        return song.getTitle();
    }

    @Override
    protected void bind(View row, Song song) {
        // The base sets the title first, and the artist is added after it.
        super.bind(row, song);
        ((TextView) row.findViewById(R.id.tv_info)).setText(song.getArtist());
    }

    public void addAdmobNativeAd(UnifiedNativeAd ad) {
        notifyDataSetChanged();
    }

    public void addFacebookNativeAds(NativeAdsManager manager) {
        notifyDataSetChanged();
    }
}
