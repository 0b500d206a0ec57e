/*
 * Shows a paged list of the latest songs fetched from the server through SongListTask, and the
 * list grows as the user scrolls. loadSongs requests the current page. Its onEnd callback appends
 * the results, advances the page, and either builds the adapter on the first load or refreshes it
 * on later ones. The flags noMoreData, loadingMore and refreshing coordinate the endless-scroll
 * listener with that callback. Tapping a song copies this list into the shared AppState.playlist
 * when another category was playing, records the position, and hands off to ApiHelper, whose
 * listener here sends a play action to PlayerService. Between onStart and onStop the fragment is
 * registered on the event bus, so a sticky Album event redraws the rows.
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
import android.widget.TextView;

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
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import app.tasks.SongListTask;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.interfaces.SongFetchCallback;
import app.items.Album;
import app.items.Song;
import app.items.PlaylistEvent;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment2 extends Fragment {

    /**
     * Compared with AppState.currentCategory to tell whether the playing queue was built from this
     * list.
     */
    private String sortType = "lat";
    /**
     * Page number sent with each request, starting at 1; it advances only after a page that
     * returned songs.
     */
    private int page = 1;
    /**
     * Set when a page comes back empty; after that the scroll listener requests nothing more.
     */
    private Boolean noMoreData = false;
    /**
     * Set by the first load-more and never cleared in this class; while true, setupAdapter only
     * notifies the existing adapter, and onEnd may rebuild the playing queue.
     */
    private Boolean refreshing = false;
    /**
     * Blocks overlapping load-more requests. It is cleared in onEnd for every status, but only
     * when getActivity() is non-null, and by a load without a network.
     */
    private Boolean loadingMore = false;
    private ApiHelper helper;
    private SearchView searchView;
    private SongAdapter songAdapter;
    /**
     * Kept as a field because its listener hands the manager itself to the adapter in onAdsLoaded.
     */
    private NativeAdsManager nativeAdsManager;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private RecyclerView songList;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items left by other pages before adding the search item; searchView is assigned
        // only here.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Always set to one of three resource strings before showEmptyState runs with an empty list;
     * showEmptyState picks a layout by comparing against them, and any other value would leave
     * that layout null.
     */
    private String errorMessage;
    /**
     * Songs from every loaded page in order; the adapter shows this list and taps copy it into
     * AppState.playlist.
     */
    private ArrayList<Song> songs;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the adapter exists and the search view is expanded.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(query);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * A sticky subscription on the main thread, so an Album event posted before registration still
     * arrives when onStart registers the fragment; removing it afterwards stops it arriving again
     * on the next onStart.
     */
    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        try {
            // songAdapter is null until the first page loads, and the catch absorbs the exception
            // that the call then throws.
            songAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BusProvider.getBus().removeStickyEvent(event);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_latest);
        songList = view.findViewById(R.id.rv_latest);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);
        emptyContainer = view.findViewById(R.id.fl_empty);
        // Setting loadingMore before posting makes later scroll callbacks do nothing until onEnd
        // or the offline branch clears it.
        songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (!noMoreData && !loadingMore) {
                    loadingMore = true;
                    // With a zero delay the load runs on a later main-loop turn, outside the
                    // scroll callback; refreshing marks the results as an append to the existing
                    // adapter.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshing = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // First page for this view; its results build the adapter.
        loadSongs();
        return view;

    }


    /**
     * For example, page 1 creates the adapter, the empty-state check and the ads; page 2, appended
     * to songs after a scroll, only triggers notifyDataSetChanged.
     */
    private void setupAdapter() {
        if (!refreshing) {
            songAdapter = new SongAdapter(getActivity(), songs, new AdapterClickCallback() {
                @Override
                public void onDataChanged() {

                }

                @Override
                public void onItemClick(int position) {
                    // Flag for whatever reads AppState; it is set before the queue is checked.
                    AppState.playRequested = true;
                    /*
                    If this is not same category as before, means this is not same list, remove
                    all songs from existing list, and add it again from this category
                     */
                    if (!AppState.currentCategory.equals(sortType)) {
                        AppState.playlist.clear();
                        AppState.playlist.addAll(songs);
                        AppState.currentCategory = sortType;
                        AppState.playlistChanged = true;
                    }
                    // The position is into songs. It matches AppState.playlist because that
                    // list was copied from songs for this sortType.
                    AppState.playPosition = position;
                    helper.handleItemClick(position, "");
                }
            }, "online");
            songList.setAdapter(songAdapter);

            // songs is non-empty here, so this call makes the list visible.
            showEmptyState();

            // Runs only when the adapter is first built, never on later pages.
            loadAds();

        } else {
            songAdapter.notifyDataSetChanged();
        }

    }

    private void loadAds() {
        // Needs ads enabled and at least ten songs in the first load; if the first page holds 8
        // songs, no ads are requested, since later pages do not call this method.
        if (AppState.nativeAdsEnabled && songs.size() >= 10) {
            // Any network value other than "admob" uses the Facebook NativeAdsManager path.
            if (AppState.nativeAdNetwork.equals("admob")) {
                com.google.android.gms.ads.AdLoader.Builder adLoaderBuilder = new com.google.android.gms.ads.AdLoader.Builder(getActivity(), AppState.nativeAdId);
                adLoaderBuilder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                        try {
                            // Each ad is handed to the adapter as it arrives; errors from the
                            // adapter are printed, not raised.
                            songAdapter.addAdmobNativeAd(nativeAd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                com.google.android.gms.ads.AdLoader adLoader = adLoaderBuilder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        ;
                    }
                }).build();
                // Asks for up to five ads in one request; failures are ignored by the empty
                // listener above.
                adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
            } else {
                // Requests five ads; the whole manager is passed to the adapter once they load.
                nativeAdsManager = new NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        songAdapter.addFacebookNativeAds(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(AdError error) {
                        ;
                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * Without a network it shows the no-connection state and clears loadingMore, so a later scroll
     * can try again.
     */
    private void loadSongs() {
        if (helper.isNetworkAvailable()) {
            new SongListTask(new SongFetchCallback() {
                @Override
                public void onEnd(String status, String success, String message, ArrayList<Song> results) {
                    // When getActivity() is null nothing is touched, and loadingMore stays set, so load-more
                    // stays blocked.
                    if (getActivity() != null) {
                        // "1" means the server answered. A success code of "-2" then carries an
                        // info message and "-1" an unauthorized error, and neither adds songs.
                        if (status.equals("1")) {
                            if (success.equals("-1") || success.equals("-2")) {
                                if (success.equals("-2")) {
                                    helper.showInfoDialog(message);
                                } else {
                                    helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                                }
                            } else {
                                // An empty page ends paging; if songs already has items,
                                // showEmptyState keeps the list shown, so with 40 songs and an
                                // empty page 3 the list stays and scrolling stops loading.
                                if (results.size() != 0) {
                                    songs.addAll(results);
                                    //If refreshing, also refresh data in playerService
                                    if (refreshing && AppState.currentCategory.equals(sortType)) {
                                        AppState.playlist.clear();
                                        AppState.playlist.addAll(songs);
                                        try {
                                            BusProvider.getBus().post(new PlaylistEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    page++;
                                    setupAdapter();
                                } else {
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    showEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs for every status, so both the spinner and the load-more lock end
                        // with the callback.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the views only on the first load, so a load-more leaves
                    // the visible list in place.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }, helper.getApiRequest("latest", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null)).execute();
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
            loadingMore = false;
        }
    }

    /**
     * The retry button calls loadSongs again for the current page value.
     */
    public void showEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = null;
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyLayout = mInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyLayout = mInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyLayout = mInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView emptyMsg = emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });
            emptyContainer.addView(emptyLayout);

        }
    }

    @Override
    public void onStart() {
        // Paired with the call in onStop; the two must stay symmetric.
        super.onStart();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering here stops bus events from reaching the fragment after it stops.
        BusProvider.getBus().unregister(this);
        super.onStop();
    }
}
