/*
 * Shows search results for the shared AppState.searchQuery as three horizontal lists of songs,
 * artists and albums, each with a count and a view-all link. onCreateView wires the views and
 * starts the first search. Each later query from the action-bar SearchView cancels the running
 * task, empties the lists and searches again. loadSearchResults runs a SearchTask whose callback
 * fills the three lists, sets errorMessage and then calls bindAdapters or updateVisibility.
 * updateVisibility shows each section that has items, or, when all three lists are empty, an error
 * layout chosen by errorMessage with a retry button.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.SongAdapter3;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.interfaces.SearchCallback;
import app.items.Album;
import app.items.Artist;
import app.items.Song;
import app.main.fragments.AlbumSearchFragment;
import app.main.fragments.ArtistSearchFragment;
import app.tasks.SearchTask;

import com.calvenix.country.MainActivity;
import com.calvenix.country.PlayerService;
import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class SearchFragment extends Fragment {

    /**
     * Built in onCreateView. It supplies the network check, banner ads, the API request and the
     * item click routing whose listener opens SongByCatActivity.
     */
    private ApiHelper searchHelper;
    private LinearLayout resultsLayout;
    private RecyclerView songList;
    private SongAdapter3 songAdapter;
    /**
     * The three result lists are created once in onCreateView and the same objects are handed to
     * the adapters, so clearing or filling them changes what the adapters show after a notify or
     * rebind.
     */
    private ArrayList<Song> songs;
    private LinearLayout songSection;
    private TextView songsAllLabel;
    private ArrayList<Artist> artists;
    private LinearLayout artistSection;
    private TextView artistsAllLabel;
    private ArtistAdapter2 artistAdapter;
    private ArrayList<Album> albums;
    private LinearLayout albumSection;
    private TextView albumsAllLabel;
    private AlbumAdapter2 albumAdapter;
    private RecyclerView artistList;
    private RecyclerView albumList;
    private TextView artistCount;
    private TextView albumCount;
    private TextView songCount;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Set before every call to updateVisibility. When all lists are empty, its value is compared
     * against the three error resource strings to pick which error layout is inflated.
     */
    private String errorMessage;
    private SearchView searchView;
    /**
     * Latest search started, kept so the next submitted query can cancel it.
     */
    private AsyncTask<String, String, String> searchTask;

    public SearchFragment() {
        // Required empty public constructor
    }
    /**
     * Attached to the action-bar SearchView in onCreateOptionsMenu.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves typing to the SearchView's default handling, so nothing is
            // searched until submit.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            if(searchHelper.isNetworkAvailable()) {
                // Only spaces are encoded, so a query of rock music is stored as rock%20music and
                // other characters stay unchanged. loadSearchResults reads this shared field for
                // the request.
                AppState.searchQuery = query.replace(" ", "%20");
                // the answer still on its way was asked for the old query
                if (searchTask != null) {
                    searchTask.cancel(true);
                }
                // All three lists are emptied here because the task's onStart clears only songs.
                // The adapters are still null until a search has succeeded, since bindAdapters
                // creates them.
                songs.clear();
                artists.clear();
                albums.clear();
                if (songAdapter != null)
                    songAdapter.notifyDataSetChanged();
                if (albumAdapter != null)
                    albumAdapter.notifyDataSetChanged();
                if (artistAdapter != null)
                    artistAdapter.notifyDataSetChanged();
                loadSearchResults();
            } else {
                // Without network the previous query, lists and task are left untouched.
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true tells the SearchView the submit was handled.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.activity_search, container, false);

        //Search Helper
        searchHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String action) {
                Intent i = new Intent(getActivity(), SongByCatActivity.class);
                // The action is compared with the same resource strings that the item click
                // listeners pass to handleItemClick. The position indexes artists or albums. Any other
                // action starts the activity with no extras.
                if (action.equals(getString(R.string.artist))) {
                    i.putExtra("type", getString(R.string.artist));
                    // The position is used directly as an index, so it must come from the list
                    // that shows this same artists list.
                    i.putExtra("id", artists.get(position).getId());
                    i.putExtra("name", artists.get(position).getName());
                } else if (action.equals(getString(R.string.albums))) {
                    i.putExtra("type", getString(R.string.albums));
                    i.putExtra("id", albums.get(position).getId());
                    i.putExtra("name", albums.get(position).getName());
                }
                startActivity(i);
            }
        });

        //Title
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.search));

        //Initialize search lists
        songs = new ArrayList<>();
        artists = new ArrayList<>();
        albums = new ArrayList<>();

        //Display Ads
        LinearLayout adView = v.findViewById(R.id.ll_adView);
        LinearLayout adView2 = v.findViewById(R.id.ll_adView2);
        searchHelper.showBannerAd(adView);
        searchHelper.showBannerAd(adView2);

        //Find Views
        emptyContainer = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_search);
        artistList = v.findViewById(R.id.rv_search_artist);
        // Each list gets its own horizontal manager, because a LayoutManager can be attached to
        // only one RecyclerView.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(horizontalLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter contents
        // change.
        artistList.setHasFixedSize(true);
        albumList = v.findViewById(R.id.rv_search_albums);
        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(horizontalLayoutManager2);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);
        songList = v.findViewById(R.id.rv_search_songs);
        LinearLayoutManager horizontalLayoutManager3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songList.setLayoutManager(horizontalLayoutManager3);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        resultsLayout = v.findViewById(R.id.ll_search);
        songSection = v.findViewById(R.id.ll_search_song);
        artistSection = v.findViewById(R.id.ll_search_artist);
        albumSection = v.findViewById(R.id.ll_search_albums);
        artistCount = v.findViewById(R.id.tv_search_artist_tot);
        albumCount = v.findViewById(R.id.tv_search_albums_tot);
        songCount = v.findViewById(R.id.tv_search_songs_tot);
        artistsAllLabel = v.findViewById(R.id.tv_search_artist);
        songsAllLabel = v.findViewById(R.id.tv_search_songs_all);
        albumsAllLabel = v.findViewById(R.id.tv_search_albums);

        // On Item Click - Artists
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // Sends the position with the artist resource string. The
                        // ItemClickListener given to searchHelper compares the action against this
                        // same string to pick the artists list.
                        searchHelper.handleItemClick(position, getString(R.string.artist)); }}));

        // On Item Click - Albums
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // Uses the same routing with the albums string, so the position indexes
                        // the albums list.
                        searchHelper.handleItemClick(position, getString(R.string.albums)); }}));

        // View All - Songs
        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full song results on top of this screen.
                SongSearchFragment songSearchFrag = new SongSearchFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The fragment to hide is found by using the back-stack entry count as an index
                // into the parent manager's fragment list. With no entries yet, a count of 0
                // selects the first fragment in that list.
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                // The new fragment is added rather than replacing this one, so the hidden fragment
                // keeps its view and results.
                transaction.add(R.id.fragment, songSearchFrag, getString(R.string.search_songs));
                transaction.addToBackStack(getString(R.string.search_songs)); // this will manage backstack
                // Pressing back pops this entry, which removes the added fragment and shows the
                // hidden one again.
                transaction.commit();
            }
        });

        // View All - Artists
        artistsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same hide-by-back-stack-index and add steps as the songs link.
                ArtistSearchFragment artistSearchFrag = new ArtistSearchFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, artistSearchFrag, getString(R.string.search_artist));
                transaction.addToBackStack(getString(R.string.search_artist)); // this will manage backstack
                transaction.commit();
            }
        });

        // View All - Albums
        albumsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same hide-by-back-stack-index and add steps as the songs link.
                AlbumSearchFragment albumSearchFrag = new AlbumSearchFragment();
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.hide(getParentFragmentManager().getFragments().get(getParentFragmentManager().getBackStackEntryCount()));
                transaction.add(R.id.fragment, albumSearchFrag, getString(R.string.search_albums));
                transaction.addToBackStack(getString(R.string.search_albums)); // this will manage backstack
                transaction.commit();
            }
        });
        // The first search runs with whatever AppState.searchQuery held when the view was created.
        loadSearchResults();

        // Needed so onCreateOptionsMenu is called and the SearchView gets its listener.
        setHasOptionsMenu(true);

        return v;
    }

    /**
     * Each call sends one request for the current AppState.searchQuery. It needs AppState.userInfo
     * to be non-null, for its id. With no network, it shows the no-internet layout and never
     * starts the task.
     */
    private void loadSearchResults() {
        if(searchHelper.isNetworkAvailable()){
            // The new task replaces the field, so only the latest task can be cancelled from the
            // query listener.
            searchTask = new SearchTask(new SearchCallback() {
                @Override public void onStart() {
                    // Hides both the results and the empty state, so only the progress bar shows
                    // while the request runs.
                    songs.clear();
                    emptyContainer.setVisibility(View.GONE);
                    resultsLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override public void onEnd(String result, ArrayList<Song> songData, ArrayList<Artist> artistData, ArrayList<Album> albumData) {
                    // A detached fragment has no activity, so the lists and views are left alone
                    // then.
                    if(getActivity() != null) {
                        // Only a result of "1" fills the lists. Any other result leaves them as
                        // they are and shows the server error.
                        if (result.equals("1")) {
                            // Set even on success. If all three lists come back empty,
                            // updateVisibility takes its empty branch and this value selects the
                            // no-data layout. For example, result 1 with 0 songs, 0 artists and 0
                            // albums shows layout_err_nodata.
                            errorMessage = getString(R.string.err_no_data_found);
                            songs.addAll(songData);
                            artists.addAll(artistData);
                            albums.addAll(albumData);
                            // Totals are written in brackets, so 3 albums shows (3).
                            albumCount.setText("(" + albums.size() + ")");
                            artistCount.setText("(" + artists.size() + ")");
                            songCount.setText("(" + songs.size() + ")");

                            // bindAdapters ends with updateVisibility, so both branches finish by
                            // refreshing the layout.
                            bindAdapters();
                        } else {
                        errorMessage = getString(R.string.err_server);
                        updateVisibility();
                        }
                    }
                    // The progress bar is hidden whether or not an activity is still attached.
                    progressBar.setVisibility(View.GONE);
                }
            } , searchHelper.getApiRequest("song_search", 1,"","",
                    AppState.searchQuery,"" ,"","","","","","","","","", AppState.userInfo.getId(),"", null)).execute();
        } else {
            // With no network the request is never built, and the no-internet layout is shown
            // instead.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateVisibility();
        }
    }

    /**
     * Creates fresh adapters over the existing lists on each successful search, then refreshes the
     * layout.
     */
    private void bindAdapters() {
        songAdapter = new SongAdapter3(getActivity() ,songs, new AdapterClickCallback() {
            @Override
            public void onItemClick(int position) {
                // The current songs are copied into AppState.playlist, so clearing songs on a
                // later search leaves the playlist as it is. The position indexes that playlist.
                AppState.currentCategory = "search";
                AppState.playlist.clear();
                AppState.playlist.addAll(songs);
                AppState.playRequested = true;
                AppState.playPosition = position;
                // Play music
                Intent i = new Intent(getActivity(), PlayerService.class);
                // The shared playback fields are all set before the service is started with this
                // action.
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }

            @Override
            public void onDataChanged() {

            }

        });
        songList.setAdapter(songAdapter);

        // The artist and album adapters take no click callback. Their taps come from the touch
        // listeners added in onCreateView.
        artistAdapter = new ArtistAdapter2(artists);
        artistList.setAdapter(artistAdapter);

        albumAdapter = new AlbumAdapter2(albums);
        albumList.setAdapter(albumAdapter);

        updateVisibility();
    }

    /**
     * Called after each successful search, network failure or server error.
     */
    public void updateVisibility() {

        // If any list has items, the results layout is shown and each section is shown or hidden
        // by its own count. The empty container is left as onStart set it.
        if(songs.size()>0 || albums.size() > 0 || artists.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);
            if (songs.size() > 0) {
                songSection.setVisibility(View.VISIBLE);
            } else
                songSection.setVisibility(View.GONE);
            if (artists.size() > 0) {
                artistSection.setVisibility(View.VISIBLE);
            } else
                artistSection.setVisibility(View.GONE);
            if (albums.size() > 0) {
                albumSection.setVisibility(View.VISIBLE);
            } else
                albumSection.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            // Old error views are removed first, so repeated failures do not stack layouts.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            // Each of the three error strings maps to its own layout, and every layout must
            // contain tv_empty_msg and btn_empty_try.
            if(errorMessage.equals(getString(R.string.err_no_data_found))) {
                //Get the computed layout and add to container
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                //Get the computed layout and add to container
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))) {
                //Get the computed layout and add to container
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }
            final TextView emptyMessage = (TextView)emptyView.findViewById(R.id.tv_empty_msg);
            emptyMessage.setText(errorMessage);
            View emptyButton = emptyView.findViewById(R.id.btn_empty_try);
            //Button click retries the search.
            emptyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry reads the same AppState.searchQuery, so it repeats the last search.
                    loadSearchResults();
                }
            });
            emptyContainer.addView(emptyView);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or by earlier calls before the search menu
        // is inflated.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        // The item shows in the bar when there is room, and its action view collapses back to an
        // icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search) ,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                        MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The SearchView is read from the freshly inflated item, so the listener is attached again
        // each time the menu is built.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setOnQueryTextListener(queryListener);
    }

}
