/*
 * Shows artists, held in a list named categories, as a three-column grid that loads one page at a
 * time. loadCategories fetches the current page through ArtistSearchTask, appends any results, and
 * installs or refreshes the adapter. Endless scrolling repeats the load, guarded by isLoading and
 * noMoreData. refreshEmptyState shows an error layout chosen by errorMessage. Tapping an artist
 * adds an AlbumsByArtistFragment for it, and submitting a search adds an ArtistSearchFragment, in
 * both cases hiding this fragment.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.MainActivity;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import app.adapters.ArtistAdapter;
import app.interfaces.ArtistSearchListener;
import app.interfaces.ItemClickListener;
import app.items.Artist;
import app.main.fragments.ArtistSearchFragment;
import app.tasks.ArtistSearchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    /**
     * Despite its name it holds Artist items. Each page is appended here, and taps index into it
     * by position.
     */
    private ArrayList<Artist> categories;
    private ApiHelper helper;
    private RecyclerView categoryList;
    private ArtistAdapter categoryAdapter;
    private FrameLayout emptyView;
    private GridLayoutManager layoutManager;
    /**
     * Holds one of three string resources and also picks the error layout in refreshEmptyState.
     */
    private String errorMessage;
    private CircularProgressBar progressBar;
    /**
     * Next page to request; it advances only on a non-empty response, so retries and failures
     * repeat the same page.
     */
    private int page = 1;
    /**
     * reloading is set by the first scroll load and never cleared, so from then on results only
     * notify the installed adapter.
     */
    private Boolean noMoreData = false, reloading = false, isLoading = false;

    /**
     * Without a network it shows the no-internet view and releases isLoading, and sends no
     * request.
     */
    private void loadCategories() {
        if (helper.isNetworkAvailable()) {
            // Requests "artist_list" with only the page number filled in.
            new ArtistSearchTask(new ArtistSearchListener() {
                @Override
                public void onEnd(String status, String error, String message, ArrayList<Artist> items) {
                    if (getActivity() != null) {
                        // Any status other than "1" is treated as a server error; error code "-1"
                        // shows the unauthorized dialog and changes neither the list nor page.
                        if (status.equals("1")) {
                            if (error.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: 30 artists on page 1 move page to 2; an empty page 2
                                // then sets noMoreData, and the grid stays visible because
                                // categories is non-empty.
                                if (items.size() != 0) {
                                    page++;
                                    categories.addAll(items);
                                    updateList();
                                } else {
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_artist_found);
                                    refreshEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the grid only while nothing has loaded yet; later pages
                    // keep the grid on screen.
                    if (categories.size() == 0) {
                        if (!categories.isEmpty()) categories.clear();
                        emptyView.setVisibility(View.GONE);
                        categoryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.getApiRequest("artist_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyState();
            isLoading = false;
        }
    }

    /**
     * The first page installs a new adapter over the categories list. Later pages only call notifyDataSetChanged() on
     * the installed adapter.
     */
    private void updateList() {
        if (!reloading) {
            categoryAdapter = new ArtistAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            refreshEmptyState();
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any artist is loaded; otherwise it puts a single error layout, with
     * message and retry button, into the container.
     */
    public void refreshEmptyState() {
        if (categories.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            categoryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            // errorMessage must equal one of these three strings, because the inflated layout is
            // dereferenced below without a check.
            if (errorMessage.equals(getString(R.string.err_no_artist_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = emptyView.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            // Retry reloads the same page number that failed.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });
            this.emptyView.addView(emptyView);
        }
    }

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public CategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Opening an artist adds an AlbumsByArtistFragment with that Artist under "item", the key
        // it reads, and hides the current fragment. It also retitles the action bar, so the host
        // activity must be a MainActivity.
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String typeEvent) {
                AlbumsByArtistFragment fragment = new AlbumsByArtistFragment();
                Bundle bundle = new Bundle();
                // position indexes categories directly, so adapter positions must match the list
                // order.
                bundle.putSerializable("item", categories.get(position));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment at the index equal to the back stack size is the visible one only
                // while each navigation adds one fragment and one back stack entry.
                transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, fragment, getString(R.string.albums));
                transaction.addToBackStack(getString(R.string.albums));
                transaction.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
            }
        });
        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyView = rootView.findViewById(R.id.fl_empty);
        categoryList = rootView.findViewById(R.id.rv_cat);
        // Three columns, so the span lookup below gives a footer 3 and each artist 1.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Footer items span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return categoryAdapter.isFooter(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);

        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                helper.handleItemClick(position, "");
            }
        }));

        categoryList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The scroll listener's page argument is ignored in favour of the fragment's own
                // counter; isLoading is set before posting so that only one load is queued.
                if (!noMoreData && !isLoading) {
                    isLoading = true;
                    // A zero delay still runs the load after the current scroll callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadCategories();
                        }
                    }, 0);
                }
            }
        });

        // Views, helper and categories must all be set before this first load.
        loadCategories();
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20, and the query goes into the shared AppState field instead of the
            // new fragment's arguments.
            AppState.searchQuery = query.replace(" ", "%20");
            ArtistSearchFragment fragment = new ArtistSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            transaction.add(R.id.fragment, fragment, getString(R.string.search_artist));
            transaction.addToBackStack(getString(R.string.search_artist));
            transaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes menu items left by other fragments before the search item is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        search.setOnQueryTextListener(searchListener);
    }
}
