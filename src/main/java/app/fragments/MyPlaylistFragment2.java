/*
 * Lists the user's saved playlists from DownloadStore in a two-column grid, with a button that
 * opens a dialog to add a named playlist and a search menu item that filters the adapter. The one
 * playlists list made in onCreateView is handed to PlaylistAdapter, and each reload clears and
 * refills that same object, then notifies the adapter and updates the empty panel. Loads happen in
 * onCreateView, whenever the tab becomes visible after the adapter exists, and on each onResume
 * after the first. Tapping a playlist opens SongByOFFPlaylistActivity with the adapter item as the
 * "item" extra.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvenix.country.R;
import com.calvenix.country.SongByOFFPlaylistActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.DownloadStore;

import app.main.adapters.PlaylistAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.items.PlaylistEvent;

import java.util.ArrayList;

public class MyPlaylistFragment2 extends Fragment {
    private Button addPlaylistButton;
    private RecyclerView playlistList;
    private FrameLayout emptyContainer;
    private PlaylistAdapter playlistAdapter;
    private ApiHelper clickHandler;
    /**
     * Created once for each view and given to the adapter; reloads change this object in place
     * rather than assigning a new list.
     */
    private ArrayList<PlaylistEvent> playlists;
    /**
     * Stays false until onResume has run once, so the first onResume call does not reload right after
     * onCreateView has loaded.
     */
    private Boolean resumed = false;
    private SearchView searchView;
    /**
     * Created in onCreateView; the lists returned by loadPlaylists and addPlaylist are copied into
     * playlists.
     */
    private DownloadStore playlistManager;


    public static MyPlaylistFragment2 newInstance(int index) {
        return new MyPlaylistFragment2();
    }

    /**
     * Builds a title-less dialog with a name field, an add button and a close icon, and opens the
     * keyboard on the field once the dialog is shown.
     */
    private void showAddPlaylistDialog() {
        final EditText nameInput;
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        nameInput = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeButton = (ImageView) dialog.findViewById(R.id.iv_addplay_close);

        Button addPlaylistDialogButton = (Button) dialog.findViewById(R.id.button_addplay_add);
        addPlaylistDialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name does nothing and the dialog stays open; the trim
                // applies only to this check, so "  Rock " is passed to addPlaylist with its
                // spaces.
                if (!nameInput.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list returned by addPlaylist replaces the grid's whole contents, not
                    // just the new entry.
                    playlists.addAll(playlistManager.addPlaylist(nameInput.getText().toString(), false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added),
                            Toast.LENGTH_SHORT).show();

                    // refresh the playlist grid
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                    return;
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The animation style is set on the window attributes before show() so it applies when the
        // dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Full width, with height wrapping the
        // content. This is set after show() so it applies to the shown window.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Posting delays focus and the keyboard request until after the current main-thread work,
        // once the dialog has been shown.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                nameInput.requestFocus();
                inputMethodManager.showSoftInput(nameInput, 0);
            }
        });
    }

    /**
     * Also called through the adapter's onDataChanged, so the empty view follows changes the
     * adapter makes to the list itself.
     */
    private void updateEmptyState() {
        // With at least one playlist the grid shows; otherwise the message panel is rebuilt, and
        // removeAllViews keeps repeated calls from stacking copies.
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
            return;
        }
        emptyContainer.setVisibility(View.VISIBLE);
        playlistList.setVisibility(View.GONE);
        emptyContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
        // The retry button in the shared no-data layout is hidden because there is nothing to
        // retry here.
        emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
        emptyContainer.addView(emptyView);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The adapter is null before onCreateView, and onCreateView does the first load itself, so
        // this only reloads an existing view.
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistManager.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // the first call only marks the fragment as resumed; later calls reload the playlists
        if (resumed && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistManager.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removes items added by other fragments so only the search item remains.
        menu.clear();
        menuInflater.inflate(com.calvenix.country.R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(com.calvenix.country.R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItem menuItem = menu.findItem(com.calvenix.country.R.id.menu_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes while the SearchView is collapsed are ignored, and nothing is filtered
            // before the adapter exists.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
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
        View rootView = layoutInflater.inflate(R.layout.fragment_my_playlist, viewGroup, false);
        playlistManager = new DownloadStore(getActivity());
        // Opens the playlist at the tapped adapter position; the type argument is not read.
        clickHandler = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                intent.putExtra("item", playlistAdapter.getItem(position));
                startActivity(intent);
            }
        });
        playlists = new ArrayList<>();
        // The first load happens here. Later reloads come from setUserVisibleHint and from every onResume call after the
        // first.
        playlists.addAll(playlistManager.loadPlaylists(false));
        addPlaylistButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistList = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);
        // Two columns, against three in the artist grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistList.setLayoutManager(gridLayoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        // The grid does not take part in nested scrolling with a parent view.
        playlistList.setNestedScrollingEnabled(false);
        addPlaylistButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onDataChanged keeps the empty panel in step with changes the adapter makes to the list,
        // and taps go through clickHandler with an empty type.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new AdapterClickCallback() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                clickHandler.handleItemClick(position, "");
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);
        // Sets the grid or the message panel for the first load before the view is returned.
        updateEmptyState();
        // Without this, onCreateOptionsMenu is never called and no search item appears.
        setHasOptionsMenu(true);
        return rootView;
    }
}
