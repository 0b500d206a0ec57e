/*
 * Builds a music app's home screen from one "home" API request: a banner pager and horizontal
 * lists of artists, albums, trending songs and recently played songs. onCreateView wires the views
 * and click handlers, then loadHomeData checks the network, runs HomeLoadTask and, on status "1",
 * fills the field lists and builds adapters over them. List taps go to
 * contentHelper.handleItemClick as a position plus a type string, and the ItemClickListener given
 * to ApiHelper branches on those same strings. Song taps first write the queue, category and
 * position into the shared AppState, then ask PlayerService to play. The "all" labels and search
 * push other fragments onto the back stack over this one.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter2;
import app.adapters.ArtistAdapter2;
import app.adapters.BannerPagerAdapter;
import app.adapters.SongAdapter3;
import app.interfaces.AdapterClickCallback;
import app.callbacks.HomeLoadCallback;
import app.interfaces.ItemClickListener;
import app.items.Album;
import app.items.Artist;
import app.models.Banner;
import app.items.Song;
import app.tasks.HomeLoadTask;

import com.calvenix.country.BaseActivity;
import com.calvenix.country.MainActivity;
import com.calvenix.country.PlayerService;
import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.DownloadStore;
import com.calvenix.utils.RecyclerItemClickListener;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Keeps every section's data in fields, so the adapters and the click listener index the same list
 * objects: a clicked position is looked up directly in artists, albums or banners.
 */
public class HomeFragment extends Fragment {

    private CircularProgressBar progressBar;
    private ApiHelper contentHelper;

    /**
     * These lists are created empty in onCreateView and only ever filled in place by
     * onLoadFinished, so the adapters built there wrap these exact objects.
     */
    private ArrayList<Banner> banners;
    private ArrayList<Artist> artists;
    private ArrayList<Album> albums;
    private ArrayList<Song> trendingSongs;
    private ArrayList<Song> recentSongs;
    /**
     * Set at the end of each finished load; only the failure branch puts it on screen.
     */
    private String loadError;
    private FrameLayout emptyContainer;
    private LinearLayout homeContainer, trendingContainer,
            artistContainer, albumContainer, recentContainer, adContainer, adContainer2;

    private TextView artistAllLabel, albumsAllLabel, songsAllLabel, recentAllLabel;

    private BannerPagerAdapter bannerAdapter;
    private EnchantedViewPager bannerPager;

    private ArtistAdapter2 artistAdapter;
    private RecyclerView artistList;

    private SongAdapter3 trendingAdapter;
    private RecyclerView songList;

    private AlbumAdapter2 albumAdapter;
    private RecyclerView albumList;

    private SongAdapter3 recentAdapter;
    private RecyclerView recentList;

    /**
     * Local store that supplies the recently played songs, read only after a successful load.
     */
    private DownloadStore recentSongDao;
    /**
     * Category of the last song list tapped here, "trend" or "recent". It is compared with
     * AppState.currentCategory to decide whether the shared queue must be rebuilt.
     */
    private String currentCategory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Without this, onCreateOptionsMenu is never called and the search item does not appear.
        setHasOptionsMenu(true);

        // Each branch matches the type against a resource string, so callers must pass exactly
        // these strings; a type that matches none does nothing.
        contentHelper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                if (type.equals(getString(R.string.songs))) {
                    // The intent carries no song or position. The adapter callbacks below set
                    // AppState.playlist and AppState.playPosition before they call
                    // handleItemClick.
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.recent))) {
                    // Same play action as songs; when the category changed, the recent callback
                    // has already replaced the shared queue with recentSongs.
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.artist))) {
                    Fragment fragment = new AlbumsByArtistFragment();
                    Bundle args = new Bundle();
                    // The whole Artist object goes in as a Serializable argument for
                    // AlbumsByArtistFragment.
                    args.putSerializable("item", artists.get(position));
                    fragment.setArguments(args);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Hides the fragment at the index equal to the back-stack count, which is the
                    // first fragment held when the stack is empty. Hiding rather than replacing
                    // keeps it alive, so Back shows it again as it was.
                    ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                    ft.add(R.id.fragment, fragment, getString(R.string.albums));
                    ft.addToBackStack(getString(R.string.albums));
                    ft.commit();
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));
                } else if (type.equals(getString(R.string.albums))) {
                    // Albums open a separate activity identified by type, id and name, not a
                    // fragment.
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.albums));
                    intent.putExtra("id", albums.get(position).getId());
                    intent.putExtra("name", albums.get(position).getName());
                    startActivity(intent);
                } else {
                    if (type.equals(getString(R.string.banner))) {
                        // Banners use the same activity but also put the banner's own songs into
                        // the intent.
                        Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                        intent.putExtra("type", getString(R.string.banner));
                        intent.putExtra("id", banners.get(position).getId());
                        intent.putExtra("name", banners.get(position).getName());
                        intent.putExtra("songs", banners.get(position).getSongs());
                        startActivity(intent);
                    }
                }
            }
        });

        recentSongDao = new DownloadStore(getActivity());

        adContainer = (LinearLayout) view.findViewById(R.id.ll_adView);
        adContainer2 = (LinearLayout) view.findViewById(R.id.ll_adView2);

        recentSongs = new ArrayList<>();
        artists = new ArrayList<>();
        banners = new ArrayList<>();
        albums = new ArrayList<>();
        trendingSongs = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyContainer = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The error layout is inflated once. Its message text and retry button are reused for both
        // the no-network and server-error cases.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View empty = layoutInflater.inflate(R.layout.layout_err_internet, null);
        emptyContainer.addView(empty);
        empty.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry simply reruns the whole load, including its network check.
                loadHomeData();
            }
        });

        bannerPager = (EnchantedViewPager) view.findViewById(R.id.viewPager_home);
        // Configures the pager's page transition: pages scale and keep full opacity.
        bannerPager.useScale();
        bannerPager.removeAlpha();

        artistList = (RecyclerView) view.findViewById(R.id.rv_home_artist);
        // Each of the four lists scrolls horizontally; setHasFixedSize tells RecyclerView the
        // list's own size does not depend on its adapter contents.
        LinearLayoutManager layoutManagerArtist = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        artistList.setLayoutManager(layoutManagerArtist);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        albumList = (RecyclerView) view.findViewById(R.id.rv_home_albums);
        LinearLayoutManager layoutManagerAlbums = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        albumList.setLayoutManager(layoutManagerAlbums);
        albumList.setItemAnimator(new DefaultItemAnimator());
        albumList.setHasFixedSize(true);

        songList = (RecyclerView) view.findViewById(R.id.rv_home_songs);
        LinearLayoutManager layoutManagerSongs = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        songList.setLayoutManager(layoutManagerSongs);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        recentList = (RecyclerView) view.findViewById(R.id.rv_home_recent);
        LinearLayoutManager layoutManagerRecent = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManagerRecent);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        homeContainer = (LinearLayout) view.findViewById(R.id.ll_home);
        trendingContainer = (LinearLayout) view.findViewById(R.id.ll_trending);
        artistContainer = (LinearLayout) view.findViewById(R.id.ll_artist);
        albumContainer = (LinearLayout) view.findViewById(R.id.ll_albums);
        recentContainer = (LinearLayout) view.findViewById(R.id.ll_recent);

        artistAllLabel = (TextView) view.findViewById(R.id.tv_home_artist_all);
        songsAllLabel = (TextView) view.findViewById(R.id.tv_home_songs_all);
        albumsAllLabel = (TextView) view.findViewById(R.id.tv_home_albums_all);
        recentAllLabel = (TextView) view.findViewById(R.id.tv_home_recent_all);

        // Only starts the request; adapters are attached later, when the task reports back.
        loadHomeData();

        // Artist and album rows get their positions from this touch listener, since their adapters
        // are built without a click callback.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                contentHelper.handleItemClick(position, getString(R.string.artist));
            }
        }));

        albumList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                contentHelper.handleItemClick(position, getString(R.string.albums));
            }
        }));

        // Each "all" label opens a full list fragment with the same hide-and-add pattern, and also
        // retitles the action bar.
        artistAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CategoriesFragment allArtistsFrag = new CategoriesFragment();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, allArtistsFrag, getString(R.string.artist));
                ft.addToBackStack(getString(R.string.artist));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.artist));

            }
        });

        albumsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlbumsFragment allAlbumsFragment = new AlbumsFragment();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, allAlbumsFragment, getString(R.string.albums));
                ft.addToBackStack(getString(R.string.albums));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.albums));

            }
        });

        songsAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AllSongsFragment allSongsFragment = new AllSongsFragment();

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.hide(getFragmentManager().getFragments().get(getFragmentManager().getBackStackEntryCount()));
                ft.add(R.id.fragment, allSongsFragment, getString(R.string.all_songs));
                ft.addToBackStack(getString(R.string.all_songs));
                ft.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.all_songs));

            }
        });

        recentAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the bottom navigation to its second tab through a static field. Any
                // exception is printed and ignored, which leaves the screen unchanged.
                try {
                    DashboardFragment.bottomNavigation.selectItem(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    /**
     * Recents need at least three songs to show, while the other sections hide only when empty.
     * For example, two recents and one artist hide recents but show artists. Banners are never
     * hidden here.
     */
    private void updateSectionVisibility() {
        if (recentSongs.size() < 3)
            recentContainer.setVisibility(View.GONE);
        else
            recentContainer.setVisibility(View.VISIBLE);
        if (trendingSongs.size() == 0) {
            trendingContainer.setVisibility(View.GONE);
        } else {
            trendingContainer.setVisibility(View.VISIBLE);
        }
        if (artists.size() == 0) {
            artistContainer.setVisibility(View.GONE);
        } else {
            artistContainer.setVisibility(View.VISIBLE);
        }
        if (albums.size() == 0) {
            albumContainer.setVisibility(View.GONE);
        } else {
            albumContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request sets only the "home" method and the current user's id. Without a network it
     * shows the error text at once and never starts the task.
     */
    private void loadHomeData() {
        if (contentHelper.isNetworkAvailable()) {
            new HomeLoadTask(new HomeLoadCallback() {

                @Override
                public void onStart() {
                    // Both content and error are hidden while the spinner runs, so a retry starts
                    // from a blank screen.
                    emptyContainer.setVisibility(View.GONE);
                    homeContainer.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished(String status, ArrayList<Banner> bannerItems, ArrayList<Album> albumItems,
                                           ArrayList<Artist> artistItems, ArrayList<Song> songItems) {
                    // If the fragment was detached before the task finished, all UI work is
                    // skipped; getString would throw on a detached fragment.
                    if (getActivity() != null) {
                        // Only status "1" fills the lists and adapters. Any other status leaves
                        // the home content hidden, as onStart hid it, and shows the server error
                        // with its retry.
                        if (status.equals("1")) {
                            // Items are appended to the existing lists rather than assigned,
                            // keeping the references that the click listener reads.
                            banners.addAll(bannerItems);
                            albums.addAll(albumItems);
                            artists.addAll(artistItems);
                            trendingSongs.addAll(songItems);
                            recentSongs.addAll(recentSongDao.getRecent(true, "15"));
                            // Playing reorders the recents.
                            PlayerService.listLoaded("recent");
                            // Queue the trending songs when nothing is queued yet
                            if (AppState.playlist.size() == 0 && songItems.size() > 0) {

                                AppState.playlist.addAll(songItems);
                                BaseActivity activity = ((BaseActivity) getActivity());
                                // Starts the first queued song through the hosting BaseActivity,
                                // tagged "home".
                                activity.playSong(AppState.playlist.get(0), "home");

                            }
                            updateSectionVisibility();

                            bannerAdapter = new BannerPagerAdapter(getActivity(), banners);
                            bannerPager.setAdapter(bannerAdapter);
                            // With more than two banners, the pager opens on the second page
                            // (index 1) instead of the first; with one or two banners it stays on
                            // page 0.
                            if (bannerAdapter.getCount() > 2)
                                bannerPager.setCurrentItem(1);

                            artistAdapter = new ArtistAdapter2(artists);
                            artistList.setAdapter(artistAdapter);

                            // Trending taps need a network. They mark a play request, make the
                            // trending list the shared queue if another category owned it, store
                            // the position, then trigger the songs branch above.
                            trendingAdapter = new SongAdapter3(getActivity(), trendingSongs, new AdapterClickCallback() {
                                @Override
                                public void onDataChanged() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (contentHelper.isNetworkAvailable()) {
                                        AppState.playRequested = true;
                                        currentCategory = "trend";
                                        // Repeat taps in the same list skip the rebuild: after
                                        // tapping item 0, tapping item 4 keeps the queue and only
                                        // sets playPosition to 4. playlistChanged is raised only
                                        // when the queue was actually replaced.
                                        if (!AppState.currentCategory.equals(currentCategory)) {
                                            AppState.playlist.clear();
                                            AppState.playlist.addAll(trendingSongs);
                                            AppState.currentCategory = currentCategory;
                                            AppState.playlistChanged = true;
                                        }
                                        AppState.playPosition = position;

                                        contentHelper.handleItemClick(position, getString(R.string.songs));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            songList.setAdapter(trendingAdapter);

                            // Same flow as trending, but under the "recent" category with
                            // recentSongs as the queue and the recent type string.
                            recentAdapter = new SongAdapter3(getActivity(), recentSongs, new AdapterClickCallback() {
                                @Override
                                public void onDataChanged() {

                                }

                                @Override
                                public void onItemClick(int position) {
                                    if (contentHelper.isNetworkAvailable()) {
                                        currentCategory = "recent";

                                        AppState.playRequested = true;
                                        if (!AppState.currentCategory.equals(currentCategory)) {
                                            AppState.playlist.clear();
                                            AppState.playlist.addAll(recentSongs);
                                            AppState.currentCategory = currentCategory;
                                            AppState.playlistChanged = true;
                                        }
                                        AppState.playPosition = position;

                                        contentHelper.handleItemClick(position, getString(R.string.recent));
                                    } else {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            recentList.setAdapter(recentAdapter);

                            albumAdapter = new AlbumAdapter2(albums);
                            albumList.setAdapter(albumAdapter);

                            homeContainer.setVisibility(View.VISIBLE);
                            // After success, loadError holds the no-artist text, but this branch
                            // never displays it.
                            loadError = getString(R.string.err_no_artist_found);
                        } else {
                            // The message is written into the shared error layout before it is
                            // made visible, so the retry button sits under the server error.
                            loadError = getString(R.string.err_server);
                            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(loadError);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.GONE);
                    }
                    // Both ad slots are filled after every finished load, whether it succeeded or
                    // not.
                    contentHelper.showBannerAd(adContainer);
                    contentHelper.showBannerAd(adContainer2);
                }
            }, contentHelper.getApiRequest("home", 0, "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    AppState.userInfo.getId(), "", null)
            ).execute();
        } else {
            ((TextView) emptyContainer.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_internet_not_conn));
            // The spinner is hidden too, because a retry may reach this branch after an earlier
            // load showed it.
            emptyContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever the menu already holds, so only the search item from this fragment
        // remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Shows search in the action bar when there is room, collapsed into an expandable action
        // view.
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Field-initialised listener, so one instance serves every time the menu is rebuilt.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Spaces become %20 before the query is shared through AppState, so "top hits" is
            // stored as "top%20hits".
            AppState.searchQuery = query.replace(" ", "%20");
            SearchFragment searchFragment = new SearchFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Unlike the other navigation paths, this one finds the fragment to hide by its home
            // tag, not by back-stack index.
            ft.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            ft.add(R.id.fragment, searchFragment, getString(R.string.search));
            ft.addToBackStack(getString(R.string.search));
            ft.commit();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {

            // Returning false leaves typing to SearchView's default handling; a search starts only
            // on submit.
            return false;
        }

    };

}
