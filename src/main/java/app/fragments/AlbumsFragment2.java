/*
 * Shows the device's audio albums in a two-column grid. A background task fills the shared static
 * list AppState.albums from the MediaStore album table, then binds an AlbumAdapter to it. Loading
 * starts from onCreateView when the page is already visible, or from setUserVisibleHint when it
 * becomes visible; the loaded flag and a null adapter give each view a single adapter. The device
 * is queried only while AppState.albums is empty, so a list filled once is reused by later views.
 * A tap on a cell goes through ApiHelper, whose listener here opens SongByOfflineActivity for that
 * album, and the search menu filters the adapter.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.R;
import com.calvenix.country.SongByOfflineActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.AppState;
import com.calvenix.utils.RecyclerItemClickListener;

import app.adapters.AlbumAdapter;
import app.interfaces.ItemClickListener;
import app.items.Album;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AlbumsFragment2 extends Fragment {

    /**
     * Null until setupAdapter builds it, and reset to null by onCreateView so that a new view gets
     * a new adapter.
     */
    private AlbumAdapter albumAdapter;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    /**
     * Filled from a string resource in onCreateView and shown by updateEmptyState when there are
     * no albums.
     */
    private String emptyMessage = "";
    /**
     * True once setupAdapter has attached an adapter to the current view; setUserVisibleHint
     * checks it before it starts a load.
     */
    private Boolean loaded = false;
    private ApiHelper helper;
    private RecyclerView albumsView;
    private CircularProgressBar progressBar;
    /**
     * Filters only while the adapter exists and the search view is expanded; submit returns false
     * so the SearchView handles it itself.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (albumAdapter != null && !searchView.isIconified()) {
                albumAdapter.getFilter().filter(query);
                albumAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };


    /**
     * Runs on the task's worker thread and appends one Album per cursor row to AppState.albums
     * without clearing it first, so doInBackground calls it only while that list is empty.
     */
    private void loadAlbumsFromDevice() {
        Uri albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};
        // No selection and no sort order, so every album row comes back in the provider's default
        // order; the cursor may be null, and that case is checked below.
        Cursor albumCursor = getActivity().getContentResolver().query(albumsUri, projection, null, null, null);
        if (albumCursor != null && albumCursor.moveToFirst()) {
            do {
                // The numeric id is turned into a string, so 42 becomes "42".
                String id = String.valueOf(albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID)));
                String name = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                String thumb = "file://" + albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                String artist = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                AppState.albums.add(new Album(id, name, thumb, thumb, artist));
            } while (albumCursor.moveToNext());
        }
        // The cursor is closed whether it had rows or not.
        if (albumCursor != null) {
            albumCursor.close();
        }
    }

    public static AlbumsFragment2 newInstance(int page) {
        AlbumsFragment2 fragment = new AlbumsFragment2();
        return fragment;
    }

    private void setupAdapter() {
        // The adapter is built once for each view; later calls only refresh the empty view.
        if (albumAdapter == null) {
            // The adapter is built over the shared AppState.albums list.
            albumAdapter = new AlbumAdapter(getActivity(), AppState.albums, false);
            albumsView.setAdapter(albumAdapter);
            // Marks this view as done, so setUserVisibleHint will not start another task until
            // onCreateView resets the flag.
            loaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A null albumsView means the view is not created yet; in that case onCreateView's own
        // getUserVisibleHint check starts the load.
        if (isVisibleToUser && albumsView != null) {
            if (!loaded) {
                new LoadAlbumsTask().execute();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Removes the old children before adding the freshly inflated no-data layout, so repeated
     * calls do not stack copies; its retry button is hidden.
     */
    public void updateEmptyState() {
        if (AppState.albums.size() > 0) {
            albumsView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            albumsView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            // Needs an attached context; in this class it runs from onPostExecute only after the
            // getActivity check.
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(emptyMessage);
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyLayout);

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items left by other pages before adding the search item; searchView is assigned
        // only here, which queryListener needs first.
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                // The position is resolved through albumAdapter.getItem, so it indexes the
                // adapter's current items.
                i.putExtra("id", albumAdapter.getItem(position).getId());
                i.putExtra("name", albumAdapter.getItem(position).getName());
                i.putExtra("type", getString(R.string.albums));
                startActivity(i);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        albumsView = view.findViewById(R.id.rv_albums);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        albumsView.setLayoutManager(gridLayoutManager);
        albumsView.setItemAnimator(new DefaultItemAnimator());
        albumsView.setHasFixedSize(true);
        // Each touched cell's position goes to the helper with an empty type string.
        albumsView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                helper.handleItemClick(position, "");
            }
        }));
        // A new view gets its adapter again, here when the page is already the one shown.
        albumAdapter = null;
        loaded = false;
        if (getUserVisibleHint()) {
            new LoadAlbumsTask().execute();
        }
        setHasOptionsMenu(true);
        return view;

    }

    /**
     * onPreExecute hides both views and shows the spinner, doInBackground fills the list if
     * needed, and onPostExecute binds the adapter and hides the spinner.
     */
    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // A non-empty shared list is reused as it is, so a second view or a second task does
            // not add duplicates.
            if (AppState.albums.size() == 0) {
                loadAlbumsFromDevice();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            albumsView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String status) {
            // When getActivity() is null the result is dropped, and the spinner and hidden views stay as
            // they are.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }

        }
    }
}
