/*
 * Lists downloaded songs whose files still exist, and plays the tapped one. LoadDownloadsTask
 * reads the stored download records off the main thread and keeps those that have a matching file
 * in the temp folder. It then builds a SongAdapter, and updateEmptyState shows a no-songs message
 * without a retry button when nothing matched. A tap copies the list into the shared AppState play
 * list when the source changes, then starts PlayerService. While the fragment is started it
 * listens on the event bus for sticky Album events that refresh the rows, and its search menu
 * filters the adapter.
 */
package app.fragments;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.PlayerService;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.DownloadStore;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.items.Album;
import app.items.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadsFragment extends Fragment {

    private RecyclerView songList;
    private ArrayList<Song> downloadedSongs;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    /**
     * Set to the no-songs string in onCreateView and shown in the empty layout.
     */
    private String emptyMessage = "";
    /**
     * Source of the saved download records that the background scan reads.
     */
    private DownloadStore downloadStore;
    private SongAdapter songAdapter;
    private ApiHelper playerHelper;
    /**
     * Compared with AppState.currentCategory to tell whether the shared play list already holds
     * this list.
     */
    private String sourceType = "download";
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the song-by-category layout, so the view ids below belong to that layout.
        final View view = inflater.inflate(com.calvenix.country.R.layout.activity_song_by_cat, container, false);
        downloadStore = new DownloadStore(getActivity());

        // The listener starts PlayerService with the play action. The adapter callback sets the
        // AppState play list and position before it routes a tap here.
        playerHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String value) {
                Intent in = new Intent(getActivity(), PlayerService.class);
                in.setAction("action.ACTION_PLAY");
                getActivity().startService(in);
            }
        });

        emptyMessage = getString(com.calvenix.country.R.string.err_no_songs_found);
        downloadedSongs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(com.calvenix.country.R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(com.calvenix.country.R.id.fl_empty);
        songList = (RecyclerView) view.findViewById(com.calvenix.country.R.id.rv_song_by_cat);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(lm);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // The task clears the list on the main thread and fills it in the background. It then
        // builds the adapter only if getActivity() is still non-null.
        new LoadDownloadsTask().execute();
        // A new download changes this list.
        PlayerService.listLoaded(sourceType);

        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Runs the file scan off the main thread. onPreExecute and onPostExecute run on the main
     * thread before and after it.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Fills downloadedSongs directly, and the adapter reads the list only after this
            // returns, in onPostExecute.
            loadDownloadedSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if(getActivity() != null){
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Clearing before the scan starts keeps a reload from duplicating entries.
            downloadedSongs.clear();
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    // keeps only the stored downloads whose file is present in the temp folder
    private void loadDownloadedSongs() {
        // Any exception stops the scan and is only logged, and songs matched before it stay in the
        // list.
        try {
            ArrayList<Song> downloadedSongInfos = downloadStore.loadDownloads();
            // For an app name A, the folder is the external storage root, then A, then temp.
            String tmpDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + getString(com.calvenix.country.R.string.app_name) +
                    File.separator + "temp";

            File tmpDir = new File(tmpDirPath);
            // listFiles returns null when the folder is missing or can't be listed, and then the
            // list stays empty.
            File[] tmpFiles = tmpDir.listFiles();
            if(tmpFiles != null) {
                // Result order follows listFiles, not the stored order, and stored entries with no
                // file are left out.
                for (File tmpFile : tmpFiles) {
                    for (int i = 0; i < downloadedSongInfos.size(); i ++) {
                        String fileName = new File(tmpFile.getAbsolutePath()).getName();
                        // The file name must be the stored id plus ".mp3", the name the player
                        // panel's download gives it, so "10.mp3" is song 10's file only. The first
                        // matching stored entry wins, so each file adds at most one song.
                        if (fileName.equals(downloadedSongInfos.get(i).getId() + ".mp3")) {
                            Song song = downloadedSongInfos.get(i);
                            // The Song from the store is changed in place, not copied, and its url
                            // becomes the file's absolute path.
                            song.setUrl(tmpFile.getAbsolutePath());
                            downloadedSongs.add(song);
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setupAdapter() {

        // Built on downloadedSongs itself, so the adapter rows and the copied play list hold the
        // same Song objects.
        songAdapter = new SongAdapter(getActivity(), downloadedSongs, new AdapterClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The shared play list is replaced only when the current source isn't "download",
                // and playlistChanged flags the replacement. Within the same source only the position
                // changes.
                AppState.isOnline = false;
                if(!AppState.currentCategory.equals(sourceType)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(downloadedSongs);
                    AppState.currentCategory = sourceType;
                    AppState.playlistChanged = true;
                }
                // Example: a tap on row 2 while a list from another source was playing fills the
                // play list with these downloads, sets currentCategory to download and sets
                // playPosition to 2.
                AppState.playPosition = position;
                playerHelper.handleItemClick(position, "");
            }

            // Empty: a change in the adapter's data needs no action here.
            @Override
            public void onDataChanged() {

            }
        },"downloads");

        songList.setAdapter(songAdapter);
        // Shows the list, or the no-songs message when nothing matched.
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers after the super call. onStop unregisters before its super call, so bus events
        // arrive only between the two.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * With songs present it only shows the list. Otherwise it removes the empty view's old
     * children and adds a fresh no-data layout.
     */
    public void updateEmptyState(){
        if(downloadedSongs.size() > 0){
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }else{
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(com.calvenix.country.R.layout.layout_err_nodata, null);

            TextView emptyMsg = (TextView) view.findViewById(com.calvenix.country.R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);

            // Hidden, so this empty state offers no reload.
            view.findViewById(com.calvenix.country.R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(view);

        }
    }

    /**
     * Sticky, so an Album event posted while the fragment was stopped is delivered when onStart
     * registers again. Removing it after handling stops it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        // The adapter is null until the first load finishes.
        if(songAdapter != null){
            songAdapter.notifyDataSetChanged();
        }

        BusProvider.getBus().removeStickyEvent(event);
    }

    /**
     * Filters only while the search view is expanded, and always reports the text change as
     * handled.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(s);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items first, so only the search item shows while this fragment's menu
        // is built.
        menu.clear();
        inflater.inflate(com.calvenix.country.R.menu.menu_search, menu);
        MenuItem searchMenu = menu.findItem(com.calvenix.country.R.id.menu_search);
        MenuItemCompat.setShowAsAction(searchMenu, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(com.calvenix.country.R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

}
