/*
 * Shows artist search results in a three-column grid, loaded page by page through the song_search
 * request with type artist. onCreateView builds the list and runs the first fetch. A submitted
 * query resets paging, stores the query in AppState and fetches again, and scrolling near the end
 * fetches the next page. fetchArtists runs an ArtistSearchTask whose listener appends results,
 * advances page, and either refreshes the adapter or shows an error view through updateEmptyState.
 * Tapping an artist pushes AlbumsByArtistFragment onto the back stack.
 */
package app.main.fragments;

import android.app.Activity;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ArtistAdapter;
import app.fragments.AlbumsByArtistFragment;
import app.items.Artist;
import app.tasks.ArtistSearchTask;
import app.interfaces.ArtistSearchListener;
import app.interfaces.ItemClickListener;

import com.calvenix.country.MainActivity;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * items keeps every page received for the current query; task is the latest request, kept so that
 * a new submit can cancel it.
 */
public class ArtistSearchFragment extends Fragment {
    private ApiHelper apiHelper;
    private RecyclerView resultsList;
    private ArtistAdapter adapter;
    private ArrayList<Artist> items;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private String errorMessage;
    /**
     * page is the next page to ask for; it goes up by one after each reply that has artists.
     */
    private int page = 1;
    /**
     * endReached stops scroll paging after an empty reply, reloading makes bindAdapter refresh
     * instead of rebuild, and loading keeps scroll fetches from overlapping.
     */
    private Boolean endReached = false, reloading = false, loading = false;
    private ArtistSearchTask task;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the inflated search item as the only menu entry.
        menu.clear();

        inflater.inflate(R.menu.menu_search, menu);

        // The item sits in the action bar when space allows and expands into its SearchView on
        // tap.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        final SearchView searchView = (SearchView) menu.findItem(
                R.id.menu_search).getActionView();

        // Submitting text in the box reaches queryListener, which starts a new search.
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater lf, ViewGroup vg, Bundle b) {
        View v = lf.inflate(R.layout.fragment_categories, vg, false);

        // The listener given to ApiHelper opens the albums of the tapped artist inside this
        // activity instead of starting another activity.
        apiHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Fragment fragment = new AlbumsByArtistFragment();
                Bundle bundle = new Bundle();
                // The Artist at the tapped position is passed whole under "item", read from items
                // rather than from the adapter.
                bundle.putSerializable("item", items.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides the fragment whose index in the manager's list equals the back stack
                // count. For example, with no entries yet it hides the first fragment, then adds
                // the albums fragment into R.id.fragment over it.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment,fragment,getString(R.string.albums));
                // Adding to the back stack lets Back reverse both the add and the hide.
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_artist));

        // Only items is renewed here; page and the flags keep their current field values.
        items = new ArrayList<>();
        emptyContainer = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_cat);
        resultsList = v.findViewById(R.id.rv_cat);
        // Three columns per row; the same manager is passed to EndlessScrollListener, which
        // decides when onLoadMore runs.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
        resultsList.setLayoutManager(lm);
        resultsList.setItemAnimator(new DefaultItemAnimator());
        resultsList.setHasFixedSize(true);
        resultsList.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int i, int totalItemsCount) {
                // endReached stops requests after an empty page. loading prevents overlapping
                // requests until onEnd clears it.
                if (!endReached && !loading) {
                    loading = true;
                    // The fetch is posted through a handler rather than run within the scroll
                    // callback, and reloading makes bindAdapter reuse the current adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            fetchArtists();
                        }
                    }, 0);
                }
            }
        });
        // Taps reach ApiHelper.handleItemClick with the position and an empty action; the
        // navigation is in the ItemClickListener above.
        resultsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apiHelper.handleItemClick(position, "");
            }
        }));

        // The first request uses page 1 and whatever query AppState holds at this point.
        fetchArtists();
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * Returning false from onQueryTextChange leaves typing to the SearchView and starts no fetch;
     * searching happens only on submit.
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
                // The new query must start at page 1 with a fresh adapter and paging re-enabled.
                // For example, after two pages page is 3, and without this reset the new query
                // would begin at page 3.
                page = 1;
                reloading = false;
                endReached = false;

                // the answer still on its way was asked for the old query
                if (task != null) {
                    task.cancel(true);
                }
                // A cancelled task may never reach onEnd, where loading is normally cleared, so it
                // is cleared here.
                loading = false;

                // Spaces are sent as %20, so "old town" is stored as "old%20town"; the album
                // search reads this same static field.
                AppState.searchQuery = query.replace(" ", "%20");
                // Clearing items drops the old artists and makes onStart show the spinner for the
                // new first page.
                items.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                fetchArtists();
            } else {
                // With no network the current results and paging state are left as they are.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    /**
     * Requests the current page of artists for the query in AppState and the user's id. Without a
     * network it shows the internet error view and clears loading.
     */
    private void fetchArtists() {
        if (apiHelper.isNetworkAvailable()) {
            task = new ArtistSearchTask(new ArtistSearchListener() {
                @Override
                public void onStart() {
                    // Only an empty list gets the full-screen spinner; later pages load with the
                    // list still visible.
                    if (items.size() == 0) {
                        items.clear();
                        emptyContainer.setVisibility(View.GONE);
                        resultsList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String status, String success, String message, ArrayList<Artist> newItems) {
                    // Replies that come back after the fragment has lost its activity are ignored,
                    // because the string lookups and views below need the activity.
                    if (getActivity() != null) {
                        // Status "1" is the only success. Success "-1" inside it signals
                        // unauthorized access and changes nothing in the list.
                        if (status.equals("1")) {
                            if (success.equals("-1")) {
                                apiHelper.showErrorDialog( getString(R.string.error_unauth_access), message);
                            } else {
                                if (newItems.size() != 0) {
                                    // For example, if page 1 returns 30 artists, they are appended
                                    // and the next scroll requests page 2.
                                    page += 1;
                                    items.addAll(newItems);
                                    bindAdapter();
                                } else {
                                    // An empty reply stops further scroll fetches. Unlike the
                                    // album search, no footer is removed; updateEmptyState shows
                                    // the no-artists view only if items is still empty.
                                    endReached = true;
                                    errorMessage = getString(R.string.err_no_artist_found);

                                    updateEmptyState();
                                }
                            }
                        } else {
                            // Any status other than "1" maps to the server error view, which
                            // appears only when no artists are listed.
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        // Each path inside this block clears loading here, letting the next scroll
                        // fetch.
                        loading = false;
                    }
                }
            }, apiHelper.getApiRequest("song_search", page, "", "", AppState.searchQuery, "artist", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null));
            task.execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }
    }

    /**
     * When reloading is false, as on the first load and after a new query, a fresh adapter is
     * built over the shared items list; while paging, the adapter is only notified of the added
     * rows.
     */
    private void bindAdapter() {
        if (!reloading) {
            adapter = new ArtistAdapter(getActivity(), items);
            resultsList.setAdapter(adapter);
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the list when items is not empty; otherwise it fills the empty container with the
     * layout chosen by the text of errorMessage.
     */
    public void updateEmptyState() {
        if(items.size()>0){
            resultsList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }else{
            resultsList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed so that repeated failures replace, rather than stack,
            // the message.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View container = null;

            // errorMessage is compared with three string resources, so it must hold one of those
            // texts when the list is empty.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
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
                    // Retry reruns fetchArtists with the current page and query, without checking
                    // endReached or loading.
                    fetchArtists();
                }
            });
            emptyContainer.addView(container);
        }
    }
}
