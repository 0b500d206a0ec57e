/*
 * Shows album search results in a two-column grid, loaded a page at a time through the song_search
 * request with type album. onCreateView builds the list and runs the first fetch. Submitting the
 * search box resets paging, stores the query in AppState and fetches again, and scrolling near the
 * end asks for the next page. fetchAlbums starts an AlbumSearchTask whose listener appends
 * results, advances page, and either refreshes the adapter or shows an error view through
 * updateEmptyState. The fields page, endReached, reloading and loading carry the paging state
 * between these paths.
 */
package app.main.fragments;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;
import app.items.Album;
import app.tasks.AlbumSearchTask;
import app.interfaces.AlbumSearchListener;
import app.interfaces.ItemClickListener;

import com.calvenix.country.MainActivity;
import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Holds one search session: items gathers every page received for the current query, and task
 * keeps the latest request so that a new query can cancel it.
 */
public class AlbumSearchFragment extends Fragment {
    private ApiHelper apiHelper;
    private RecyclerView resultsList;
    private AlbumAdapter adapter;
    private ArrayList<Album> items;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;
    /**
     * page is the next page number to request; it starts at 1 and goes up by one after each
     * non-empty reply.
     */
    private int page = 1;
    /**
     * endReached is set once a reply holds no items. reloading means results come from scrolling,
     * so bindAdapter refreshes the existing adapter instead of building a new one. loading blocks
     * overlapping scroll fetches.
     */
    private Boolean endReached = false, reloading = false, loading = false;
    private AlbumSearchTask task;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first makes the inflated search item the only entry, whatever the menu held
        // before.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        // The search item shows in the action bar if there is room and expands into its SearchView
        // when tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = (SearchView) menu.findItem(
                R.id.menu_search).getActionView();

        // A submitted query goes to queryListener, which restarts paging for the new text.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle b) {
        View v = lf.inflate(R.layout.fragment_albums, vg, false);

        // The listener given to ApiHelper opens SongByCatActivity for the tapped album, passing
        // the albums label as type, plus the album's id and name read from the adapter at that
        // position.
        apiHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                i.putExtra("type", getString(R.string.albums));
                i.putExtra("id", adapter.getItem(position).getId());
                i.putExtra("name", adapter.getItem(position).getName());
                startActivity(i);
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_albums));

        items = new ArrayList<>();
        // a new view starts the list again from its first page
        page = 1;
        reloading = false;
        endReached = false;
        emptyContainer = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_albums);
        resultsList = v.findViewById(R.id.rv_albums);
        // The same manager is given to EndlessScrollListener, which decides when onLoadMore runs.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 2);
        resultsList.setLayoutManager(lm);
        resultsList.setItemAnimator(new DefaultItemAnimator());
        resultsList.setHasFixedSize(true);
        resultsList.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int i, int totalItemsCount) {
                // endReached stops requests after an empty page. loading blocks a second request
                // while one is in flight, and onEnd clears it.
                if (!endReached && !loading) {
                    loading = true;
                    // The fetch is posted to the handler's queue rather than run inside the scroll
                    // callback. reloading is set so the new page is merged into the existing
                    // adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            fetchAlbums();
                        }
                    }, 0);
                }
            }
        });
        // Taps go to ApiHelper.handleItemClick with the position and an empty action; the
        // navigation itself is in the ItemClickListener built above.
        resultsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apiHelper.handleItemClick(position, "");
            }
        }));

        // The first fetch asks for page 1 with whatever query AppState already holds.
        fetchAlbums();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * onQueryTextChange returns false, so typing starts no fetch and the SearchView keeps its
     * default behaviour; only a submit searches.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // newText is text entered by user to SearchView
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // query is text user submit to SearchView
            if (apiHelper.isNetworkAvailable()) {
                // Paging restarts so the new query begins at page 1 and its first reply builds a
                // fresh adapter. For example, after three pages page is 4, and without this reset
                // the new query would begin at page 4.
                page = 1;
                reloading = false;
                endReached = false;

                // the answer still on its way was asked for the old query
                if (task != null) {
                    task.cancel(true);
                }
                // loading is cleared here because the cancelled task may not reach onEnd, which is
                // where it is normally reset.
                loading = false;

                // Spaces become %20 for the request, so "blue ridge" is stored as "blue%20ridge".
                // AppState.searchQuery is static, and the artist search reads the same value.
                AppState.searchQuery = query.replace(" ", "%20");
                // Emptying items makes onStart show the progress bar again and lets the adapter
                // drop the old rows at once.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                fetchAlbums();
            } else {
                // Without a network nothing is reset, so the old results stay on screen.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled.
            return true;
        }
    };

    /**
     * Builds a song_search request of type album for the current page and query, plus the user's
     * id, then runs it. Without a network it goes straight to the internet error view.
     */
    private void fetchAlbums() {
        if (apiHelper.isNetworkAvailable()) {
            task = new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onStart() {
                    // The spinner covers only the first page; later pages keep the list visible
                    // while they load.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        resultsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String success, String message, ArrayList<Album> newItems) {
                    // A reply that arrives after the fragment has left its activity is dropped,
                    // since getString and the views need the activity.
                    if (getActivity() != null) {
                        // "1" is the only success status. Within it, success "-1" means
                        // unauthorized access and leaves the list unchanged.
                        if (status.equals("1")) {
                            if (success.equals("-1")) {
                                apiHelper.showErrorDialog( getString(R.string.error_unauth_access), message);
                            } else {
                                if (newItems.size() != 0) {
                                    // For example, a reply with 20 albums for page 1 appends them,
                                    // and the next scroll asks for page 2.
                                    page += 1;
                                    items.addAll(newItems);
                                    bindAdapter();
                                } else {
                                    // An empty page ends paging for this query. On the first page
                                    // items is empty and the no-albums view appears; on a later
                                    // page updateEmptyState keeps the list showing.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    try{
                                        // When no adapter exists yet, as when the first page is
                                        // empty, this call throws, and the catch lets the empty
                                        // view still be shown.
                                        adapter.removeFooter();
                                    }catch(Exception ex){
                                        ex.printStackTrace();
                                    }
                                    updateEmptyState();
                                }
                            }
                        } else {
                            // Any status other than "1" shows the server error view when the list
                            // is empty; results already shown stay visible.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Clearing loading lets the next scroll fetch again. Every branch inside
                        // this block reaches this line.
                        loading = false;
                    }
                }
            }, apiHelper.getApiRequest("song_search", page, "", "", AppState.searchQuery, "album", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null));
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * A fresh adapter is built when reloading is false, on the first load and after a new query.
     * During scroll paging the adapter is reused and told that the shared items list grew.
     */
    private void bindAdapter() {
        if (!reloading) {
            adapter = new AlbumAdapter(getActivity(), items, true);
            resultsList.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when it has items. Otherwise it rebuilds the empty container with the layout
     * that matches errorMessage: no data, no internet or server error.
     */
    public void updateEmptyState() {
        if(items.size()>0){
            resultsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            resultsList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Removing old children keeps repeated failures from stacking error views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View container = null;

            // The layout is chosen by comparing the errorMessage text with three string resources,
            // so errorMessage must hold one of them before this runs.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                container = inflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                container = inflater.inflate(R.layout.layout_err_internet, null);
            }
            else if (errorMessage.equals(getString(R.string.err_server))) {
                container = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) container.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            (container.findViewById(R.id.btn_empty_try)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry calls fetchAlbums directly with the current page and query; it does
                    // not check endReached or loading.
                    fetchAlbums();
                }
            });
            emptyContainer.addView(container);
        }
    }}
