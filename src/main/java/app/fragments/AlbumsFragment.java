/*
 * Shows a paged two-column grid of albums from the server, with a search box that opens a separate
 * album search fragment. onCreateView sets up the grid, tap handling and endless scrolling, then
 * calls loadAlbums for the first page. Each loadAlbums call runs an AlbumSearchTask for the
 * current page. Its onEnd either appends the results and advances the page, or marks the end and
 * shows an empty or error view. The scroll listener and the task callback share the flags
 * reachedEnd, appending and loading, which decide whether another page is requested and whether
 * the adapter is rebuilt or only refreshed.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.AlbumSearchTask;

import app.adapters.AlbumAdapter;

import app.interfaces.AlbumSearchListener;
import app.interfaces.ItemClickListener;

import app.items.Album;

import app.main.fragments.AlbumSearchFragment;

import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;

import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends androidx.fragment.app.Fragment {

    private RecyclerView albumsView;
    private AlbumAdapter adapter;

    private ArrayList<Album> albums;
    private GridLayoutManager layoutManager;

    private ApiHelper helper;
    /**
     * Next page to request, starting at 1. It only goes up after a page returns at least one
     * album, so a failed or empty load asks for the same page again.
     */
    private int page = 1;
    /**
     * loading stops overlapping page requests, reachedEnd stops paging after an empty page, and
     * appending makes showAlbums refresh the current adapter instead of replacing it.
     */
    private Boolean reachedEnd = false, appending = false, loading = false;

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;

    /**
     * Holds one of three error strings; showEmptyState compares it against them to choose which
     * error layout to inflate.
     */
    private String emptyMessage;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; a search only
            // starts on submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Spaces become %20 before the query is stored in AppState, so "old town" is stored as
            // "old%20town".
            AppState.searchQuery = s.replace(" ", "%20");
            AlbumSearchFragment fragment = new AlbumSearchFragment();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index in the manager's fragment list equals the current
            // back-stack depth. The search fragment is added on top, and popping the back stack
            // shows the hidden one again.
            fragmentTransaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            fragmentTransaction.addToBackStack(getString(R.string.search_albums));
            fragmentTransaction.commit();
            return true;
        }

    };

    public AlbumsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String id) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.albums));
                // Id and name are read from the adapter at the tapped position, so they match the
                // album shown in that cell.
                i.putExtra("id", adapter.getItem(position).getId());
                i.putExtra("name", adapter.getItem(position).getName());
                startActivity(i);
            }
        });

        albums = new ArrayList<>();

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        albumsView = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        // Two albums per row; the span lookup below lets the footer take the whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The footer spans every column (both in this two-column grid), while each album
                // takes one.
                return adapter.isFooter(i) ? layoutManager.getSpanCount() : 1;
            }
        });

        albumsView.setLayoutManager(layoutManager);
        albumsView.setItemAnimator(new DefaultItemAnimator());
        albumsView.setHasFixedSize(true);

        albumsView.addOnItemTouchListener(new com.calvenix.utils.RecyclerItemClickListener(getActivity(), new com.calvenix.utils.RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps go through helper, which was built with the listener above that opens the
                // tapped album's song list.
                helper.handleItemClick(position, "");
            }

        }));

        albumsView.addOnScrollListener(new com.calvenix.utils.EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Scroll triggers are ignored while a page is loading or after an empty page. The
                // task callback clears loading, and so does the no-network branch.
                if (!reachedEnd && !loading) {
                    loading = true;
                    Handler handler = new Handler();

                    // Posting with zero delay runs the load on a later turn of the main thread's
                    // message queue, not inside the scroll callback.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            appending = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });
        // First page load; appending is still false here, so this result builds the adapter.
        loadAlbums();
        setHasOptionsMenu(true);
        return rootView;
    }

    private void loadAlbums() {
        // Without a network no task starts: the no-internet view is shown and loading is reset, so
        // a later scroll or retry can try again.
        if (helper.isNetworkAvailable()) {
            new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onEnd(String status, String code, String msg, ArrayList<Album> items) {
                    if (getActivity() != null) {
                        // A code of "-1" shows an unauthorized-access dialog and leaves albums and
                        // page unchanged.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                            } else {
                                // A non-empty page is appended and page advances, for example from
                                // 1 to 2, so the next scroll requests page 2.
                                if (items.size() != 0) {
                                    page += 1;
                                    albums.addAll(items);
                                    showAlbums();
                                } else {
                                    // An empty page marks the end. Removing the footer can throw
                                    // when no adapter exists yet; that is caught and logged. If
                                    // earlier pages are loaded, showEmptyState keeps the grid
                                    // visible.
                                    reachedEnd = true;
                                    emptyMessage = getString(R.string.err_no_albums_found);
                                    try {
                                        adapter.removeFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showEmptyState();
                                }
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Clearing loading here, on every path through onEnd while attached, lets
                        // the scroll listener request the next page.
                        loading = false;
                    }

                }

                @Override
                public void onStart() {
                    // The progress bar replaces the grid only when nothing is loaded yet; later
                    // pages load without hiding the albums already shown.
                    if (albums.size() == 0) {
                        albums.clear();

                        emptyContainer.setVisibility(View.GONE);
                        albumsView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.getApiRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            emptyMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loading = false;
        }
    }

    private void showAlbums() {
        // A new adapter is built only on a non-appending load. Later pages call notifyDataSetChanged() on the
        // existing adapter.
        if (!appending) {
            adapter = new AlbumAdapter(getActivity(), albums, true);
            albumsView.setAdapter(adapter);

            showEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEmptyState() {
        // When albums exist, the grid is shown and any error view is hidden. Otherwise the
        // container is emptied and the layout matching emptyMessage is inflated into it.
        if (albums.size() > 0) {
            albumsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (emptyMessage.equals(getString(R.string.err_no_albums_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (emptyMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (emptyMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyStateMsg = view.findViewById(R.id.tv_empty_msg);
            emptyStateMsg.setText(emptyMessage);
            View retry = view.findViewById(R.id.btn_empty_try);
            // Retry calls loadAlbums again with the current page and flags.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            emptyContainer.addView(view);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's search item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search item shows in the action bar when there is room, and its SearchView collapses
        // back to an icon.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
