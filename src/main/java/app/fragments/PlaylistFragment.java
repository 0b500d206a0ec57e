/*
 * Shows server playlists in a two-column grid that loads one page at a time, with an error or
 * empty panel and a search filter. onCreateView resets the paging state, wires the grid and its
 * click and scroll listeners, then calls loadPlaylists. loadPlaylists runs a PlaylistsTask for the
 * current page, and its onEnd callback either appends the results or records an error and shows
 * the panel through updateEmptyView. Later pages are requested by the scroll listener, which sets
 * refreshing so showPlaylists only notifies the existing adapter instead of replacing it.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.R;
import com.calvenix.country.SongByServerPlaylistActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import app.adapters.PlaylistAdapter;
import app.interfaces.ItemClickListener;
import app.interfaces.PlaylistLoadListener;
import app.items.Playlist;
import app.tasks.PlaylistsTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment {

    /**
     * Checks the network, builds requests, shows the error dialog and dispatches item clicks. It
     * is created in onCreateView before the first loadPlaylists call, which needs it.
     */
    private ApiHelper serverHelper;

    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Backing list handed to the adapter and appended to with each non-empty page; its size
     * decides between the grid and the empty panel.
     */
    private ArrayList<Playlist> playlists;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private GridLayoutManager layoutManager;
    /**
     * Read by updateEmptyView only when the list is empty, and every path that reaches that branch
     * sets it first to one of three resource strings.
     */
    private String errorMessage;
    private SearchView searchView;

    /**
     * Next page to request. It only advances after a non-empty page arrives, so a failed or empty
     * request is retried with the same page number.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty; from then on onLoadMore only removes the footer.
     */
    private Boolean endReached = false;
    /**
     * False for the first load so showPlaylists builds the adapter; onLoadMore sets it true so
     * later pages only notify the adapter.
     */
    private Boolean refreshing = false;

    public PlaylistFragment() {
    }

    private void loadPlaylists() {                    // method untuk meload playlist dari url
        if (serverHelper.isNetworkAvailable()) {                     // cek apakah ada koneksi internet
            // The current page is used both in the request from getApiRequest and as the task's
            // execute argument.
            new PlaylistsTask(new PlaylistLoadListener() {      //  langsung jalankan playlistTask
                @Override
                public void onEnd(String status, String code, String message, ArrayList<Playlist> playlistList) {
                    // The callback can arrive after the fragment is detached, so all UI work,
                    // including hiding the spinner, is skipped then.
                    if (getActivity() != null) {
                        if (status.equals("1")) {   // cek apakah status sama dengan 1
                            // Code "-1" inside a status "1" reply shows the unauthorized-access
                            // dialog and leaves the list, page and panel untouched.
                            if (code.equals("-1")) {
                                serverHelper.showErrorDialog(
                                        getString(R.string.error_unauth_access),
                                        message);
                            } else if (playlistList.size() != 0) {      // cek apakah ukuran plalistnya tidak sama dengan 0
                                page++;
                                playlists.addAll(playlistList);
                                showPlaylists();                        // Panggil method showPlaylist(Tampilkan recyclerViewnya)
                            } else {                                    // Jika Ukuran Playlist nya sama dengan nol
                                endReached = true;
                                errorMessage = getString(R.string.err_no_playlist_found);
                                // playlistAdapter is still null if the very first page is empty,
                                // so this call can throw; the exception is caught and logged so
                                // the empty panel is still shown.
                                try {
                                    playlistAdapter.removeFooter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateEmptyView();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }
                        // The progress bar is hidden on every result branch, but only when getActivity() is
                        // non-null.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {                         // method onStart untuk menampilkan progresBar
                    // The spinner replaces the grid only while nothing has loaded yet, so paging
                    // loads keep the existing items on screen.
                    if (playlists.size() == 0) {             // jika ukuran playlist bernilai 0 maka
                        playlists.clear();
                        emptyContainer.setVisibility(View.GONE);
                        playlistView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, serverHelper.getApiRequest("playlist", page,
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "",
                    "", null)).execute(String.valueOf(page));
        } else {
            // With no network no task runs. If items are already loaded, updateEmptyView keeps the
            // grid and the message is not shown.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }
    }


    private void showPlaylists() {                                    // method untuk menampilkan playliist
        // For example, the first page sees refreshing false and builds a new adapter. A page
        // loaded from scrolling sees it true and keeps the adapter, which already holds the same
        // list, now grown by addAll.
        if (!refreshing) {
            playlistAdapter = new PlaylistAdapter(getActivity(), playlists);
            playlistView.setAdapter(playlistAdapter);
            updateEmptyView();
        } else {
            playlistAdapter.notifyDataSetChanged();
        }
    }

    public void updateEmptyView() {                                   // method empty view untuk mengecek apakah recycle view nya ada data atau tidak
        if (playlists.size() > 0) {
            playlistView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            playlistView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The panel is rebuilt from scratch on each call, so old error layouts do not pile up.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = null;
            // The layout is picked by matching errorMessage against the string resources. For
            // example, offline gives err_internet_not_conn and so layout_err_internet.
            if (errorMessage.equals(getString(R.string.err_no_playlist_found))) {
                layoutView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layoutView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                layoutView = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyText = layoutView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);
            View btnTry = layoutView.findViewById(R.id.btn_empty_try);
            // Retry calls loadPlaylists with the current page and the current refreshing value.
            btnTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPlaylists();
                }
            });
            emptyContainer.addView(layoutView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host's menu items are cleared first so only the search item shows while this
        // fragment is active.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The filter runs only once an adapter exists and the search view is expanded. Text
            // changes while it is collapsed are ignored.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default behaviour;
            // filtering already happens as the user types.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // handleItemClick routes the touched position back here, and the playlist at that position
        // is sent to SongByServerPlaylistActivity as the "item" extra.
        serverHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                intent.putExtra("type", getString(R.string.playlist));
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        // a new view starts the list again from its first page
        page = 1;
        refreshing = false;
        endReached = false;

        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        playlistView = (RecyclerView) rootView.findViewById(R.id.rv_albums);

        // Two columns: an ordinary playlist takes one cell, and the footer takes both, so it fills
        // a whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // footer item takes the full row
                return playlistAdapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        playlistView.setLayoutManager(layoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);

        playlistView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                serverHelper.handleItemClick(position, "");
            }
        }));
        playlistView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // The zero-delay post runs the load after the current scroll callback returns
                    // rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadPlaylists();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, further scroll events only drop the footer, and no
                    // request is made.
                    playlistAdapter.removeFooter();
                }
            }
        });

        // First load runs with refreshing false, so a successful reply creates the adapter.
        loadPlaylists();

        // Without this, onCreateOptionsMenu is not called and the search field never appears.
        setHasOptionsMenu(true);

        return rootView;
    }

}
