/*
 * Shows the signed-in user's favourite songs as a paged list, with an empty or error view, a
 * search filter and native ads. onCreateView builds the views and the API helper, then calls
 * loadSongs for the first page. Each non-empty page is appended to songs and passed to showSongs,
 * which builds the adapter the first time and only refreshes it later. Scrolling near the end sets
 * reloading and loads the next page, guarded by the loading and noSongsFound flags. Tapping a song
 * copies the list into the shared AppState playlist and starts the player service.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.adapters.SongAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.interfaces.SongFetchCallback;
import app.items.Album;
import app.items.PlaylistEvent;
import app.items.Song;
import app.tasks.SongListTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    /**
     * Every page fetched is appended to this one list, which the adapter is given and which is
     * copied into AppState.playlist.
     */
    private ArrayList<Song> songs;

    private RecyclerView songList;

    private FrameLayout emptyContainer;

    private CircularProgressBar progressBar;

    private ApiHelper helper;

    private SongAdapter adapter;

    /**
     * Compared with AppState.currentCategory to tell whether the shared playlist already holds this
     * list.
     */
    private String listType = "fav";

    /**
     * Next page to request. It starts at 1 and only grows after a non-empty page, so after two
     * full pages it is 3.
     */
    private int page = 1;

    private String errorMessage;

    /**
     * Set once a page comes back empty; from then on, scrolling requests no more pages.
     */
    private Boolean noSongsFound = false;
    /**
     * False until the first scroll-triggered load. It picks adapter refresh over rebuild in
     * showSongs and allows the playlist resync in onEnd.
     */
    private Boolean reloading = false;
    /**
     * Blocks a second scroll-triggered request while one is running. Cleared in onEnd, or right
     * away when offline.
     */
    private Boolean loading = false;

    private SearchView searchView;

    /**
     * Kept as a field so its listener can pass the loaded manager to the adapter.
     */
    private com.facebook.ads.NativeAdsManager nativeAdsManager;

    public LatestFragment() {}

    /**
     * Requests the current page of favourite songs for the user in AppState.userInfo. Results and
     * failures are routed to showSongs or updateEmptyState.
     */
    private void loadSongs() {
        if (helper.isNetworkAvailable()) {
            new SongListTask(new SongFetchCallback() {
                @Override
                public void onStart() {
                    // The spinner replaces the whole view only for the first load; later pages
                    // keep the list on screen.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String resultCode, String error, String errorMsg, ArrayList<Song> data) {
                    // If the fragment is detached, nothing is updated, because getString and view
                    // changes need an attached activity.
                    if (getActivity() != null) {
                        if (resultCode.equals("1")) {
                            // An error code of "-1" on a successful call shows the
                            // unauthorized-access dialog instead of any data.
                            if (error.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), errorMsg);
                            } else {
                                if (data.size() != 0) {
                                    songs.addAll(data);
                                    // When a later page arrives while this list is the one
                                    // playing, the shared playlist is rebuilt from all songs so
                                    // far. A PlaylistEvent is posted to tell listeners.
                                    if (reloading && AppState.currentCategory.equals(listType)) {
                                        AppState.playlist.clear();
                                        AppState.playlist.addAll(songs);
                                        try {
                                            BusProvider.getBus().post(new PlaylistEvent("", "", null));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    page += 1;
                                    showSongs();
                                } else {
                                    // An empty page stops further paging. updateEmptyState only
                                    // shows the message if no songs were loaded at all; otherwise
                                    // the list stays visible.
                                    noSongsFound = true;
                                    errorMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

            }, helper.getApiRequest("get_favourite_post", page, "", "", "", "song", "", "", "", "", "", "", "", "",
                    "", AppState.userInfo.getId(), "", null)).execute();
        } else {
            // With no network, no request is made and the internet error view is shown instead.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            loading = false;
        }


    }

    /**
     * Only runs from the first showSongs call, so a first page under 10 songs means no ads are
     * requested later.
     */
    private void loadAds() {
        if (AppState.nativeAdsEnabled && songs.size() >= 10) {
            // Any network value other than "admob" falls through to the Facebook manager.
            if (AppState.nativeAdNetwork.equals("admob")) {
                AdLoader adLoader;
                adLoader = new AdLoader.Builder(getActivity(), AppState.nativeAdId)
                        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                                try {
                                    adapter.addAdmobNativeAd(ad);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {

                            }
                        }).build();

                // Asks AdMob for up to 5 ads; each arrives on its own in onUnifiedNativeAdLoaded.
                adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                nativeAdsManager = new com.facebook.ads.NativeAdsManager(getActivity(), AppState.nativeAdId, 5);
                nativeAdsManager.setListener(new com.facebook.ads.NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adapter.addFacebookNativeAds(nativeAdsManager);
                    }

                    @Override
                    public void onAdError(com.facebook.ads.AdError adError) {

                    }
                });
                nativeAdsManager.loadAds();
            }
        }
    }

    /**
     * The first call creates the adapter, sets up the empty state and loads ads. Later calls,
     * after scroll loads, only notify the existing adapter that songs grew.
     */
    private void showSongs() {

        if (!reloading) {
            adapter = new SongAdapter(getActivity(), songs, new AdapterClickCallback() {
                @Override
                public void onDataChanged() {

                }
                @Override
                public void onItemClick(final int position) {
                    AppState.isOnline = true;
                    // The shared playlist is replaced only when another list was playing, so
                    // tapping within this list just moves the play position.
                    if (!AppState.currentCategory.equals(listType)) {
                        AppState.playlist.clear();
                        AppState.playlist.addAll(songs);
                        AppState.currentCategory = listType;
                        AppState.playlistChanged = true;
                    }
                    AppState.playPosition = position;
                    // The helper was built in onCreateView with a listener that starts
                    // PlayerService with the play action.
                    helper.handleItemClick(position, "");
                }
            }, "online");

            songList.setAdapter(adapter);
            updateEmptyState();
            loadAds();
       } else {
            adapter.notifyDataSetChanged();
       }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop so sticky Album events are delivered only while the
        // fragment is started.
        BusProvider.getBus().register(this);
    }
    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
        super.onStop();
    }

    /**
     * Shows the list when songs exist. Otherwise it shows an error layout chosen by errorMessage,
     * with a retry button.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated calls don't stack one empty view on another.
            emptyContainer.removeAllViews();

            View emptyView = null;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout is chosen by comparing the message text with the three known error
            // strings.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            final TextView text = (TextView) emptyView.findViewById(R.id.tv_empty_msg);
            text.setText(errorMessage);

            final View emptyBtn = emptyView.findViewById(R.id.btn_empty_try);
            emptyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry requests the same page again, since page only advances after a
                    // non-empty result.
                    loadSongs();
                }
            });

            emptyContainer.addView(emptyView);
        }
    }

    /**
     * Any Album event redraws the rows. It is removed afterwards so it is not delivered again on
     * the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(Album event) {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BusProvider.getBus().removeStickyEvent(event);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
        @Override
        public boolean onQueryTextChange(String query) {
            // adapter is null until the first page is shown. searchView is set in
            // onCreateOptionsMenu.
            if (adapter != null && !searchView.isIconified()) {
                // Filter tracks
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true marks the text change as handled.
            return true;
        }
    };

    /**
     * Replaces any existing menu items with the search item and attaches queryListener to its
     * SearchView.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);

        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);
        // The click listener given here starts PlayerService with the play action; AppState
        // already holds the playlist and position.
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String callFrom) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });

        // Created before loadSongs, whose onStart and onEnd read and append to it.
        songs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);

        songList = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);

        // The listener's own page argument is not used; loadSongs reads the fragment's page field.
        songList.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!noSongsFound && !loading) {
                    loading = true;
                    // A zero-delay post runs the load as a later main-thread message instead of
                    // inside the scroll callback.
                    final Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading so showSongs refreshes the existing adapter
                            // instead of replacing it.
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // Favourites change from the player panel.
        PlayerService.listLoaded(listType);
        // First page load; later pages come from the scroll listener.
        loadSongs();
        return view;
    }
}
