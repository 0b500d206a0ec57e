/*
 * Shows a paged list of server songs and loads one page per request. onCreateView builds the list
 * and asks for the first page, and the scroll listener asks for each next page. Each answer with
 * songs is appended to songs, advances page, and either builds the adapter (first load) or
 * refreshes it. The loadingMore and noMoreData flags gate the scroll listener, and refreshing
 * chooses between building and refreshing and whether the play queue is resynced. restart resets
 * all of this for a new list.
 */
package app.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.PlayerService;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.BusProvider;
import com.calvenix.utils.EndlessScrollListener;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.SongFetchCallback;
import app.items.PlaylistEvent;
import app.items.Song;
import app.tasks.SongListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Paged list of server songs, loaded a page at a time as the list is scrolled; a tap plays the
 * list. Subclasses give the request of a page and the list's queue key.
 */
public abstract class SongPagesFragment extends Fragment {

    /**
     * Next page to request; it advances only after a page returned songs.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; from then on scrolling loads nothing until restart clears
     * it.
     */
    private Boolean noMoreData = false;
    /**
     * False until the first load-more; setupAdapter then refreshes instead of building.
     */
    private Boolean refreshing = false;
    /**
     * True from a scroll-triggered load until its answer, or the offline branch, clears it, so
     * repeated scroll events do not ask for the same page twice.
     */
    private Boolean loadingMore = false;
    /**
     * The last started request, kept so restart can cancel it; the offline branch leaves it
     * unchanged.
     */
    private AsyncTask<String, String, String> task;
    protected ApiHelper helper;
    protected SearchView searchView;
    protected SongAdapter songAdapter;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView songList;
    private String errorMessage;
    private ArrayList<Song> songs;

    /**
     * The request for one page of this list.
     */
    protected abstract RequestBody buildRequest(int page);

    /**
     * Compared with AppState.currentCategory to tell whether the play queue was built from this
     * list.
     */
    protected abstract String listKey();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Drops the items already in the menu, so the search item added next is the only one from
        // this call.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener());
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * What the toolbar's SearchView does with the typed text.
     */
    protected abstract SearchView.OnQueryTextListener queryListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called and no SearchView is
        // attached.
        setHasOptionsMenu(true);
        helper = new ApiHelper(getActivity());

        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!noMoreData && !loadingMore) {
                    loadingMore = true;
                    // Deferred, so the load does not run inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Set before loading so the answer refreshes the existing adapter
                            // instead of replacing it, and so the play-queue sync below runs.
                            refreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // First page: refreshing is still false, so its answer builds the adapter.
        loadSongs();
        return view;
    }

    /**
     * Starts the list again from page 1, e.g. for a new search text.
     */
    protected void restart() {
        page = 1;
        refreshing = false;
        noMoreData = false;
        // the answer still on its way was asked for the old list
        if (task != null) {
            task.cancel(true);
        }
        // Cleared here so the scroll listener can load pages of the new list.
        loadingMore = false;
        // Cleared in place: the adapter and the click callback hold this same list, so the visible
        // rows empty too, and onStart shows the full-screen spinner because the size is 0.
        songs.clear();
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        loadSongs();
    }

    private void setupAdapter() {
        // Only the first answer after onCreateView or restart builds an adapter; later pages only
        // notify, because the adapter already holds songs.
        if (!refreshing) {
            songAdapter = new SongAdapter(getActivity(), songs, new AdapterClickCallback() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    // songs is the whole loaded list, so the queue holds every page fetched so
                    // far.
                    PlayerService.playList(getActivity(), songs, listKey(), position);
                }
            }, "online");
            songList.setAdapter(songAdapter);
            showEmptyState();
        } else {
            songAdapter.notifyDataSetChanged();
        }
    }

    private void loadSongs() {
        if (helper.isNetworkAvailable()) {
            task = new SongListTask(new SongFetchCallback() {
                @Override
                public void onEnd(String status, String success, String message, ArrayList<Song> results) {
                    // A detached fragment gets the answer too; then nothing is touched, and
                    // loadingMore stays set.
                    if (getActivity() != null) {
                        if (status.equals("1")) {
                            // -1 and -2 are status entries; neither appends songs or advances
                            // page, but the spinner and loadingMore are still reset below.
                            if (success.equals("-1") || success.equals("-2")) {
                                if (success.equals("-2")) {
                                    helper.showInfoDialog(message);
                                } else {
                                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                if (results.size() != 0) {
                                    songs.addAll(results);
                                    // A queue taken from this list gets the new page too.
                                    if (refreshing && AppState.currentCategory.equals(listKey())) {
                                        AppState.playlist.clear();
                                        AppState.playlist.addAll(songs);
                                        BusProvider.getBus().post(new PlaylistEvent("", "", null));
                                    }
                                    // Advancing only here means a retry after a failure asks for
                                    // the same page again.
                                    page++;
                                    setupAdapter();
                                } else {
                                    // showEmptyState shows the list whenever songs is non-empty,
                                    // so this message appears only when the very first page is
                                    // empty.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            // Any status other than "1" gets the server error view; it shows only
                            // if no songs are listed yet.
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Reset after every answer, so the next scroll can load again.
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner only for the first page.
                    if (songs.size() == 0) {
                        // Only before the first songs arrive; later pages load while the list
                        // stays visible.
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, buildRequest(page)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            // Offline, page stays where it is, so a later scroll or the retry button asks for the
            // same page.
            loadingMore = false;
        }
    }

    /**
     * Shows the list when songs is non-empty; otherwise the empty view chosen by errorMessage.
     */
    private void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            helper.showEmptyView(emptyContainer, errorMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry keeps page and refreshing as they are, so it asks again for the page
                    // that failed.
                    loadSongs();
                }
            });
        }
    }
}
