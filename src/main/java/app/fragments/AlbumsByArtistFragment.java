/*
 * Shows the albums of one artist, passed in the fragment arguments, as a two-column grid that
 * loads one page at a time. loadAlbums fetches the current page through AlbumSearchTask, appends
 * any results to albums, and either installs or refreshes the adapter. Endless scrolling calls
 * loadAlbums again, guarded by the isLoading and noMoreData flags. refreshEmptyState swaps in an
 * error layout chosen by errorMessage. Taps route through ApiHelper to a listener that opens
 * SongByCatActivity. Submitting a search adds an AlbumSearchFragment on top of this one.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter;
import app.interfaces.AlbumSearchListener;
import app.interfaces.ItemClickListener;
import app.items.Album;
import app.items.Artist;
import app.main.fragments.AlbumSearchFragment;
import app.tasks.AlbumSearchTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsByArtistFragment extends Fragment {

    /**
     * Collects every album received so far across pages; the adapter is built over this same list,
     * so appending to it and notifying the adapter is how later pages appear.
     */
    private ArrayList<Album> albums;
    private ApiHelper helper;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private FrameLayout emptyView;
    private GridLayoutManager layoutManager;
    private TextView artistName;
    private LinearLayout allSongsLayout;
    /**
     * Holds one of three string resources and also selects which error layout refreshEmptyState
     * inflates, so it must be set before any call that can reach the empty branch.
     */
    private String errorMessage;

    private CircularProgressBar progressBar;
    /**
     * Next page to request; it starts at 1 and advances only when a response brings items, so a
     * failed or empty request repeats the same page on retry.
     */
    private int page = 1;
    /**
     * noMoreData stops scroll loads after an empty page, and isLoading blocks overlapping scroll
     * loads; reloading is set by a scroll load and never cleared, so every later result goes
     * through notifyDataSetChanged instead of a new adapter.
     */
    private Boolean noMoreData = false, reloading = false, isLoading = false;
    private Artist artist;

    /**
     * Without a network it skips the request and shows the no-internet view directly, also
     * releasing isLoading so a later scroll can try again.
     */
    private void loadAlbums() {
        if (helper.isNetworkAvailable()) {
            // The request carries the page and the artist id, and execute also receives the page
            // as text.
            new AlbumSearchTask(new AlbumSearchListener() {
                @Override
                public void onEnd(String status, String error, String message, ArrayList<Album> items) {
                    // The whole result handling, including clearing isLoading and hiding the
                    // spinner, runs only when getActivity() is non-null.
                    if (getActivity() != null) {
                        // Any status other than "1" counts as a server failure; error code "-1"
                        // shows the unauthorized dialog and leaves the list and page unchanged.
                        if (status.equals("1")) {
                            if (error.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: page 1 returns 20 albums, so page becomes 2 and the
                                // grid shows 20; if page 2 then returns none, noMoreData is set
                                // and, because albums is non-empty, refreshEmptyState keeps the
                                // grid visible.
                                if (items.size() != 0) {
                                    page++;
                                    albums.addAll(items);
                                    updateList();
                                } else {
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_albums_found);
                                    // When the very first page is empty, albumAdapter has never
                                    // been assigned, so removeFooter throws and the catch lets the
                                    // empty view still be shown.
                                    try {
                                        albumAdapter.removeFooter();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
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
                    // The spinner and hidden views apply only to the first load; pages fetched by
                    // scrolling leave the grid on screen.
                    if (albums.size() == 0) {
                        if (!albums.isEmpty()) albums.clear();
                        emptyView.setVisibility(View.GONE);
                        albumList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.getApiRequest("artist_album_list", page, "", artist.getId(), "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyState();
            isLoading = false;
        }
    }

    /**
     * The first page installs a new adapter over the albums list. Pages loaded from scrolling only
     * call notifyDataSetChanged() on the adapter already installed.
     */
    private void updateList() {
        if (!reloading) {
            albumAdapter = new AlbumAdapter(getActivity(), albums, true);
            albumList.setAdapter(albumAdapter);
            refreshEmptyState();
        } else {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid when any album is loaded; otherwise it replaces the container's content with
     * an error layout picked by matching errorMessage, fills in its text and wires its retry
     * button.
     */
    public void refreshEmptyState() {
        if (albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Clearing first keeps a single error layout in the container after repeated failures
            // or retries.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;

            // errorMessage must equal one of these three strings, since the chosen layout is used
            // below without a null check; each layout must contain tv_empty_msg and btn_empty_try.
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView msg = emptyView.findViewById(R.id.tv_empty_msg);
            msg.setText(errorMessage);

            // Retry requests the same page number again, because page only advances on a non-empty
            // response.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
            this.emptyView.addView(emptyView);
        }
    }

    /**
     * The framework recreates fragments through this public no-argument constructor; the artist
     * comes from the arguments instead.
     */
    public AlbumsByArtistFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_albums_by_art, container, false);
        // Grid taps and the all-songs row both call helper.handleItemClick with the event type ""
        // or "all". This listener maps "all" to the artist and "" to the tapped album, then opens
        // SongByCatActivity with type, id and name extras. Any other type starts it with no
        // extras.
        helper = new ApiHelper(this.getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String typeEvent) {
                Intent intent = new Intent(AlbumsByArtistFragment.this.getActivity(), SongByCatActivity.class);
                switch (typeEvent) {
                    case "all":
                        intent.putExtra("type", getString(R.string.artist));
                        intent.putExtra("id", artist.getId());
                        intent.putExtra("name", artist.getName());
                        break;
                    case "":
                        intent.putExtra("type", getString(R.string.albums));
                        intent.putExtra("id", albumAdapter.getItem(position).getId());
                        intent.putExtra("name", albumAdapter.getItem(position).getName());
                        break;
                }
                startActivity(intent);
            }
        });
        albums = new ArrayList<>();
        // The arguments must hold the Artist under "item", as CategoriesFragment supplies; it
        // provides the title, the request id and the all-songs extras.
        artist = (Artist) getArguments().getSerializable("item");
        progressBar = rootView.findViewById(R.id.pb_albums);
        emptyView = rootView.findViewById(R.id.fl_empty);
        artistName = rootView.findViewById(R.id.tv_artist);
        allSongsLayout = rootView.findViewById(R.id.ll_artist_all_songs);
        albumList = rootView.findViewById(R.id.rv_albums);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Footer items span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // With two columns a footer returns 2 and an album returns 1. The lookup runs only
                // once an adapter is attached, and updateList assigns albumAdapter at that moment.
                return albumAdapter.isFooter(i) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Nested scrolling is turned off so the grid does not hand its scroll to nested-scrolling
        // parents.
        albumList.setNestedScrollingEnabled(false);
        albumList.setLayoutManager(layoutManager);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        artistName.setText(artist.getName());

        allSongsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleItemClick(0, "all");
            }
        });

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                helper.handleItemClick(position, "");
            }
        }));

        albumList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page argument from EndlessScrollListener is ignored, and the fragment's own
                // page counter decides what is fetched. isLoading is set before posting, so scroll
                // callbacks that arrive before the load ends are dropped.
                if (!noMoreData && !isLoading) {
                    isLoading = true;
                    // A zero delay still defers the load to a later main-thread message, after the
                    // scroll callback has returned.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // This call must follow all the setup above, since loadAlbums and its callbacks use
        // helper, albums, artist and the views.
        loadAlbums();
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
            // Spaces become %20, and the query is kept in the shared AppState field rather than
            // passed to the new fragment.
            AppState.searchQuery = query.replace(" ", "%20");
            AlbumSearchFragment fragment = new AlbumSearchFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Hides the fragment whose index equals the back stack size. That is the visible one
            // only while every navigation adds exactly one fragment and one back stack entry; for
            // example, with an empty stack, index 0 is the root.
            transaction.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
            // The search fragment is added rather than used as a replacement, so this fragment
            // keeps its loaded albums and page counter when the user goes back.
            transaction.add(R.id.fragment, fragment, getString(R.string.search_albums));
            transaction.addToBackStack(getString(R.string.search_albums));
            transaction.commit();
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by other fragments' menus before the search item is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search item shows as an icon when there is room and expands into the SearchView when
        // tapped.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        search.setOnQueryTextListener(searchListener);
    }
}
