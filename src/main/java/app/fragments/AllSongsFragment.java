/*
 * Feeds SongPagesFragment the all_songs request for each page and a fixed queue key. As the search
 * text changes, it narrows the songs loaded so far by title without asking the server again.
 */
package app.fragments;

import androidx.appcompat.widget.SearchView;

import com.calvenix.utils.AppState;

import okhttp3.RequestBody;

/**
 * Every song of the server, page by page; the toolbar search filters the loaded songs.
 */
public class AllSongsFragment extends SongPagesFragment {

    @Override
    protected RequestBody buildRequest(int page) {
        // Only the method name, the page and the user id vary, so AppState.userInfo must be set
        // before the first page loads.
        return helper.getApiRequest("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.userInfo.getId(), "", null);
    }

    @Override
    protected String listKey() {
        // The key is fixed, so a queue played from this list keeps matching and gets each new page
        // appended.
        return "all";
    }

    @Override
    protected SearchView.OnQueryTextListener queryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering happens only while the search box is expanded. The filter runs off the
                // UI thread and RowAdapter redraws when results publish. Matching is a
                // case-insensitive substring match on the title, and empty text shows every loaded
                // song.
                if (songAdapter != null && !searchView.isIconified()) {
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
                return true;
            }
        };
    }
}
