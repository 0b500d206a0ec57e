package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.PlayerService;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.DownloadStore;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.items.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The recently played songs kept by DownloadStore, newest first, read again on every resume. A
 * tap plays this list.
 */
public class RecentFragment extends Fragment {

    private static final String LIST_KEY = "recently_played";
    private ArrayList<Song> songs;
    private SongAdapter songAdapter;
    private DownloadStore downloadStore;
    private ApiHelper player;
    private FrameLayout emptyContainer;
    private RecyclerView songList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        downloadStore = new DownloadStore(getActivity());
        player = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        CircularProgressBar progressBar = view.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);
        emptyContainer = view.findViewById(R.id.fl_empty);
        songList = view.findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songAdapter = new SongAdapter(getActivity(), songs, new AdapterClickCallback() {
            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                AppState.playRequested = true;
                if (!AppState.currentCategory.equals(LIST_KEY)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.currentCategory = LIST_KEY;
                    AppState.playlistChanged = true;
                }
                AppState.playPosition = position;
                player.handleItemClick(position, "");
            }
        }, "online");
        songList.setAdapter(songAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        songs.clear();
        songs.addAll(downloadStore.getRecent(true, "50"));
        // Playing reorders the recents, so a queue taken from the old order is not this list.
        if (AppState.currentCategory.equals(LIST_KEY)) {
            AppState.currentCategory = "";
        }
        songAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = inflater.inflate(R.layout.layout_err_nodata, null);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyLayout);
        }
    }
}
