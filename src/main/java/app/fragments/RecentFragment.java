/*
 * Shows the recent songs from DownloadStore in a plain song list with no paging or search.
 * onCreateView builds the views and the adapter once. Each onResume refills the shared list in
 * place, notifies the adapter, and then switches between the list and the empty view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.PlayerService;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.DownloadStore;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.items.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The recently played songs kept by DownloadStore, newest first, read again on every resume. A
 * tap plays this list.
 */
public class RecentFragment extends Fragment {

    private static final String LIST_KEY = "recently_played";
    /**
     * The same list object the adapter holds, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<Song> songs;
    private SongAdapter songAdapter;
    private DownloadStore downloadStore;
    private ApiHelper helper;
    private FrameLayout emptyContainer;
    private RecyclerView songList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the category song layout, so its spinner and empty frame are found by that
        // layout's ids.
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        downloadStore = new DownloadStore(getActivity());
        helper = new ApiHelper(getActivity());

        songs = new ArrayList<>();
        CircularProgressBar progressBar = view.findViewById(R.id.pb_song_by_cat);
        // The songs are read straight from local storage, so the layout's spinner is hidden at
        // once.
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
                // RowAdapter maps a tap back to the index in songs, so the position matches the
                // list handed to PlayerService.
                PlayerService.playList(getActivity(), songs, LIST_KEY, position);
            }
        }, "online");
        songList.setAdapter(songAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first makes each resume show only the store's current contents, with no
        // duplicates.
        songs.clear();
        songs.addAll(downloadStore.getRecent(true, "50"));
        // Playing reorders the recents.
        PlayerService.listLoaded(LIST_KEY);
        songAdapter.notifyDataSetChanged();
        // Called after the refill, so the empty check sees the new size.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            // Passing null gives the empty view no click action.
            helper.showEmptyView(emptyContainer, getString(R.string.err_no_songs_found), null);
        }
    }
}
