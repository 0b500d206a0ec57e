/*
 * Lists the user's locally stored playlists in a two-column grid and lets the user add new ones
 * through a dialog. The playlists come from DownloadStore when the view is created and are kept in
 * a list shared with PlaylistAdapter; after each addition, that list is refilled from what the
 * store returns. Taps go through ApiHelper, whose listener here opens SongByMyPlaylistActivity
 * with the tapped playlist. The search menu filters the adapter, and updateEmptyState switches
 * between the grid and a no-playlist message whenever the list or the adapter's data changes.
 */
package app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.MenuItem;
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
import com.calvenix.country.SongByMyPlaylistActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.DownloadStore;

import app.main.adapters.PlaylistAdapter;
import app.interfaces.AdapterClickCallback;
import app.interfaces.ItemClickListener;
import app.items.PlaylistEvent;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    /**
     * A new store is created for each view and serves both the first load and each addition.
     */
    private DownloadStore playlistDb;
    private ApiHelper helper;
    private Button addButton;
    private RecyclerView playlistView;
    private SearchView searchView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Cleared and refilled in place rather than replaced, so the reference given to
     * PlaylistAdapter stays the one that changes.
     */
    private ArrayList<PlaylistEvent> playlists;
    private FrameLayout emptyContainer;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filters only while the adapter exists and the search view is expanded.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(query);
                playlistAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    //Search data from fragment
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        menuInflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(this.queryListener);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistDb = new DownloadStore(getActivity());

        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent i = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                // The position is resolved through playlistAdapter.getItem, and the whole item is
                // sent under "item".
                i.putExtra("item", playlistAdapter.getItem(position));
                startActivity(i);
            }
        });

        playlists = new ArrayList<>();
        playlists.addAll(playlistDb.loadPlaylists(true));
        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        playlistView = view.findViewById(R.id.rv_myplaylist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistView.setLayoutManager(gridLayoutManager);
        playlistView.setItemAnimator(new DefaultItemAnimator());
        playlistView.setHasFixedSize(true);
        playlistView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });
        // The adapter reports data changes through onDataChanged, and the empty view is recomputed
        // from the list each time.
        playlistAdapter = new PlaylistAdapter(getActivity(), playlists, new AdapterClickCallback() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                helper.handleItemClick(position, "");
            }
        }, true);
        playlistView.setAdapter(playlistAdapter);
        updateEmptyState();

        setHasOptionsMenu(true);
        return view;

    }

    /**
     * Builds a borderless dialog with a text field; the add button saves the entered name, and the
     * close button dismisses without saving.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView closeBtn = dialog.findViewById(R.id.iv_addplay_close);
        Button addPlaylistBtn = dialog.findViewById(R.id.button_addplay_add);

        addPlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only name such as "  " is ignored and the dialog stays
                // open; other names are stored untrimmed, so " Rock " keeps its spaces.
                if (!input.getText().toString().trim().isEmpty()) {

                    playlists.clear();
                    // The list returned by addPlaylist replaces the whole contents of playlists,
                    // not just the new entry.
                    playlists.addAll(playlistDb.addPlaylist(input.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The window is widened to the screen width after show(), and its height wraps the
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Posted so focus and the keyboard are requested on a later main-loop turn, after show()
        // has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                imm.showSoftInput(input, 0);
            }
        });
    }

    /**
     * Removes old children before inflating the no-data layout, so repeated calls show one
     * message; its retry button is hidden.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            playlistView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            playlistView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyLayout = mInflater.inflate(R.layout.layout_err_nodata, null);
            TextView emptyMsg = emptyLayout.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(getString(R.string.err_no_playlist_found));
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyLayout);
        }
    }
}
