package app.main.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvenix.country.R;

import java.util.ArrayList;

import app.adapters.RowAdapter;
import app.interfaces.AdapterClickCallback;
import app.items.PlaylistEvent;

/**
 * My playlist cell: name and song count. online (playlists of online or of device songs) does not
 * change the row.
 */
public class PlaylistAdapter extends RowAdapter<PlaylistEvent> {

    public PlaylistAdapter(Context context, ArrayList<PlaylistEvent> playlists, AdapterClickCallback callback, Boolean online) {
        super(playlists, R.layout.row_my_playlist, callback, false);
    }

    /** position is an index into the caller's list, as onItemClick hands it on. */
    @Override
    public PlaylistEvent getItem(int position) {
        return items.get(position);
    }

    @Override
    protected String nameOf(PlaylistEvent playlist) {
        return playlist.getName();
    }

    @Override
    protected void bind(View row, PlaylistEvent playlist) {
        super.bind(row, playlist);
        int count = playlist.getSongs().size();
        ((TextView) row.findViewById(R.id.tv_info)).setText(row.getResources().getQuantityString(R.plurals.songs_count, count, count));
    }
}
