/*
 * Shows the device's audio artists, read from MediaStore, in a three-column grid, with a progress
 * bar while loading and a message panel when there are none. LoadArtistsTask fills the shared
 * AppState.artists list off the main thread and then builds the adapter on it, so later views
 * reuse an already filled list. A load starts from onCreateView when the tab is already visible,
 * or from setUserVisibleHint the first time it becomes visible; dataLoaded and the adapter being
 * null keep these from repeating. A tapped artist goes through ApiHelper to SongByOfflineActivity,
 * and the search menu filters the adapter.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.SongByOfflineActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.RecyclerItemClickListener;
import com.calvenix.utils.RecyclerItemClickListener.OnItemClickListener;

import app.adapters.ArtistAdapter;
import app.interfaces.ItemClickListener;
import app.items.Artist;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ArtistListFragment extends Fragment {

    private RecyclerView artistList;
    private ArtistAdapter artistAdapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    /**
     * Wraps the tap callback built in onCreateView; the RecyclerView touch listener hands it the
     * tapped position.
     */
    private ApiHelper clickHandler;
    /**
     * Empty until onCreateView sets it from a string resource, and shown by updateEmptyState when
     * there are no artists.
     */
    private String emptyMessage = "";
    /**
     * Set true only when setupAdapter creates an adapter, and reset to false by onCreateView for
     * each new view.
     */
    private Boolean dataLoaded = false;
    private SearchView searchView;

    /**
     * The String parameters and result are unused; doInBackground always returns null and
     * onPostExecute ignores its argument.
     */
    class LoadArtistsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query, so only the spinner is visible while
            // loading.
            emptyContainer.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strArr) {
            // A filled shared list is reused as is, so revisiting the tab adds no duplicate
            // entries; if the query found nothing, the next task queries again.
            if (AppState.artists.size() == 0) {
                loadArtists();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            // The task can finish after the fragment is gone, so the view work is skipped when getActivity()
            // returns null.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the background thread; any exception, including one from a null activity, is caught
     * and printed, and artists added before it stay in the list.
     */
    private void loadArtists() {
        try {
            Uri contentUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST
            };
            // With no selection and no sort order, every artist row comes back in the provider's
            // default order.
            Cursor mCursor = getActivity().getContentResolver().query(contentUri, projection, null, null, null);
            // moveToFirst is false for an empty cursor, so zero rows add nothing.
            if (mCursor!=null && mCursor.moveToFirst()) {
                do {

                    // The numeric _ID is stored in Artist as its decimal text, e.g. 42 becomes
                    // "42".
                    String artistId = String.valueOf(mCursor.getLong(mCursor
                                                                                    .getColumnIndex(MediaStore.Audio.Artists._ID)));

                    String artistName = mCursor.getString(mCursor
                                                                    .getColumnIndex(MediaStore.Audio.Artists.ARTIST));

                    // The last two arguments are the four-character text "null", not null
                    // references.
                    Artist artist = new Artist(artistId, artistName, "null", "null");
                    AppState.artists.add(artist);

                } while (mCursor.moveToNext());
            }
            mCursor.close();

        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    public static ArtistListFragment newInstance(int index) {
        return new ArtistListFragment();
    }

    /**
     * The adapter is built once for each view and holds the shared AppState.artists list. Later
     * calls only refresh the empty state. Setting dataLoaded keeps setUserVisibleHint from starting
     * another load.
     */
    private void setupAdapter() {
        // A non-null adapter means this view already has one, so a repeated call only refreshes
        // the empty state.
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getActivity(), AppState.artists);
            artistList.setAdapter(artistAdapter);
            dataLoaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // load the artists the first time the tab becomes visible
        if (isVisibleToUser && artistList != null && !dataLoaded) {
            new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Every call with an empty list rebuilds the message panel; removeAllViews keeps repeated
     * calls from stacking copies of it.
     */
    public void updateEmptyState() {
        if (AppState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }

        artistList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.removeAllViews();

        LayoutInflater tempLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = tempLayoutInflater.inflate(com.calvenix.country.R.layout.layout_err_nodata, null);
        ((TextView) ll.findViewById(com.calvenix.country.R.id.tv_empty_msg)).setText(emptyMessage);
        // The retry button in the shared no-data layout is hidden because there is nothing to
        // retry here.
        ll.findViewById(com.calvenix.country.R.id.btn_empty_try).setVisibility(View.GONE);
        emptyContainer.addView(ll);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes items added by other fragments, so only the search item remains.
        menu.clear();
        menuInflater.inflate(com.calvenix.country.R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search item expand into its SearchView and collapse back.
        MenuItemCompat.setShowAsAction(menu.findItem(com.calvenix.country.R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItem menuItem = menu.findItem(com.calvenix.country.R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes that arrive while the SearchView is collapsed are ignored, and nothing
            // is filtered before the adapter exists.
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(query);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves a submitted query to SearchView's default handling.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(com.calvenix.country.R.layout.fragment_categories, viewGroup, false);
        this.clickHandler = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                // The type extra holds the localized artist string, and id and name come from the
                // adapter item at the tapped position.
                intent.putExtra("type", getString(com.calvenix.country.R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(position).getId());
                intent.putExtra("name", artistAdapter.getItem(position).getName());
                startActivity(intent);
            }
        });
        emptyMessage = getString(com.calvenix.country.R.string.err_no_artist_found);
        progressBar = (CircularProgressBar) rootView.findViewById(com.calvenix.country.R.id.pb_cat);
        emptyContainer = (FrameLayout) rootView.findViewById(com.calvenix.country.R.id.fl_empty);
        artistList = (RecyclerView) rootView.findViewById(com.calvenix.country.R.id.rv_cat);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        artistList.setLayoutManager(gridLayoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);
        // The empty type string is passed along, and the callback above does not read it.
        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clickHandler.handleItemClick(position, "");
            }
        }));
        // A new view gets its adapter again, here when the tab is already the one shown.
        artistAdapter = null;
        dataLoaded = false;
        // When the hint is false, the load waits for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            new LoadArtistsTask().execute();
        }
        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);
        return rootView;
    }
}
