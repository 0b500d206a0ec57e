/*
 * Runs the song_search request for the shared AppState.searchQuery through SongPagesFragment's
 * paging and titles the action bar. A submitted query is stored and paging restarts. Because the
 * query lives in AppState, buildRequest and listKey always read its current value.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.calvenix.country.MainActivity;
import com.calvenix.country.R;
import com.calvenix.utils.AppState;

import okhttp3.RequestBody;

/**
 * Songs found for AppState.searchQuery, page by page; a new query from the toolbar search starts
 * again from page 1.
 */
public class SongSearchFragment extends SongPagesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view has already started loading page 1. The cast requires the host activity to
        // be MainActivity.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        return view;
    }

    @Override
    protected RequestBody buildRequest(int page) {
        return helper.getApiRequest("song_search", page, "", "", AppState.searchQuery, "song", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null);
    }

    @Override
    protected String listKey() {
        // The key includes the query, so a queue built from an earlier search, such as "search"
        // plus "blues", no longer matches and is not topped up by this list's pages.
        return "search" + AppState.searchQuery;
    }

    @Override
    protected SearchView.OnQueryTextListener queryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (helper.isNetworkAvailable()) {
                    // Only spaces are encoded, as in the other searches.
                    AppState.searchQuery = query.replace(" ", "%20");
                    // restart cancels the pending request, clears the rows and loads page 1 with
                    // the new query.
                    restart();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
                // True consumes the submit, even when offline.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts no search; only a submit does.
                return false;
            }
        };
    }
}
