/*
 * Shows a three-column grid of categories that is fetched from the API one page at a time, and
 * opens a song list for the tapped category. loadCategories runs a CategoriesTask for the current
 * page. Its onEnd callback appends the results to the shared categories list and advances page. It
 * then either builds the adapter on the first fill or notifies it on later fills, which refreshing
 * decides. The scroll listener asks for further pages, and loading and allLoaded keep it to one
 * request at a time and to none after an empty page. Failures and empty results go through
 * refreshEmptyState, which swaps in an error layout with a retry button, and the search menu
 * filters the adapter in place.
 */
package app.fragments;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.calvenix.country.R;
import com.calvenix.country.SongByCatActivity;
import com.calvenix.utils.ApiHelper;
import com.calvenix.utils.EndlessScrollListener;
import com.calvenix.utils.RecyclerItemClickListener;

import app.adapters.CategoryAdapter;
import app.interfaces.CategoriesListener;
import app.interfaces.ItemClickListener;
import app.items.Category;

import app.tasks.CategoriesTask;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment2 extends Fragment {

    /**
     * Built in onCreateView with a click listener, and used for the network check, the request
     * parameters, the error dialog and routing list taps.
     */
    private ApiHelper helper;
    private RecyclerView categoryList;
    /**
     * Holds every page received so far. The adapter is built on this same list, so later pages
     * appear after notifyDataSetChanged without a new adapter.
     */
    private ArrayList<Category> categories;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private String errorMessage;
    private Boolean loading = false;
    /**
     * Next page to request. It starts at 1 and rises by one only after a page returns at least one
     * category.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty. After that, reaching the end of the list only removes the
     * footer and requests nothing.
     */
    private Boolean allLoaded = false;
    /**
     * False until the first scroll-triggered load and never reset, so only fills before any scroll
     * build a new adapter.
     */
    private Boolean refreshing = false;
    private CategoryAdapter categoryAdapter;
    private GridLayoutManager gridLayoutManager;
    private SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // The listener given to the helper opens SongByCatActivity for the category at the given
        // adapter position. It passes the categories label as type, plus that category's id and
        // name.
        helper = new ApiHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String value) {
                Intent in = new Intent(getActivity(), SongByCatActivity.class);
                in.putExtra("type", getString(R.string.categories));
                in.putExtra("id", categoryAdapter.getItem(position).getId());
                in.putExtra("name", categoryAdapter.getItem(position).getName());
                startActivity(in);
            }
        });

        categories = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        categoryList = (RecyclerView) view.findViewById(R.id.rv_cat);
        // Three columns: a normal cell takes one span, so three cells share a row, while a footer
        // takes all three spans and fills a row alone.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // footer items take the whole row
                return categoryAdapter.isFooter(pos)
                        ? gridLayoutManager.getSpanCount()
                        : 1;
            }
        });
        categoryList.setLayoutManager(gridLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setHasFixedSize(true);

        // Taps are passed to the helper by adapter position with an empty value.
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int i) {
                helper.handleItemClick(i, "");
            }
        }));

        // loads the next page when the end of the list is reached
        categoryList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            // The page argument shadows the field. The request always uses the page field, which
            // onEnd advances.
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!allLoaded) {
                    if (!loading) {
                        // loading is set before the post, so repeated scroll callbacks can't queue
                        // duplicate requests. onEnd clears it only when the getActivity() check passes; a load
                        // without a network clears it too.
                        loading =  true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Marks later fills as appends, so showCategories notifies the
                                // existing adapter instead of replacing it.
                                refreshing =  true;
                                loadCategories();
                            }
                        }, 0);

                    }
                }else {
                    categoryAdapter.removeFooter();
                }
            }
        });

        // First page request. refreshing is still false here, so its result creates the adapter.
        loadCategories();

        // Without this call onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Requests the current page only when the network is available, and the task's callbacks do
     * the UI updates and clear loading. Without a network it shows the internet error state
     * directly.
     */
    private void loadCategories(){
        if(helper.isNetworkAvailable()) {
            new CategoriesTask(new CategoriesListener() {
                @Override
                public void onStart() {
                    // An empty list means nothing is shown yet, so the spinner replaces both the
                    // grid and the empty view. Later pages leave the grid visible while they load.
                    if (categories.size() == 0) {
                        //initial load
                        categories.clear();

                        emptyView.setVisibility(View.GONE);
                        categoryList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                    }

                }

                @Override
                public void onEnd(final String status, final String code, String message, final ArrayList<Category> categoryList) {
                    // Skips all work once the fragment is detached, because getString and the
                    // views need an activity.
                    if(getActivity() != null) {
                        // Status "1" is a server answer. Within that, code "-1" shows the
                        // unauthorized dialog and leaves the list untouched.
                        if (status.equals("1")) {
                            if (code.equals("-1")) {
                                helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                // Example: page 1 returns 12 categories, so the list holds 12 and
                                // page becomes 2, and the next scroll to the end asks for page 2.
                                if (categoryList.size() != 0) {
                                    page += 1;
                                    categories.addAll(categoryList);
                                    showCategories();
                                } else {
                                    // An empty page ends paging. refreshEmptyState shows the
                                    // no-categories layout only if nothing was loaded before, and
                                    // otherwise keeps the grid visible.
                                    allLoaded = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    refreshEmptyState();
                                }
                            }

                        } else {
                            errorMessage = getString(R.string.err_server);
                            refreshEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }
            }, helper.getApiRequest("cat_list", page, "", "", "", "", "", "", "",
                    "", "", "","", "", "", "", "", null)).
                    execute(String.valueOf(page));
        }else {
            // loading is cleared here too, so a later scroll or a retry can try again.
            errorMessage = getString(R.string.err_internet_not_conn);
            refreshEmptyState();
            loading = false;
        }

    }

    /**
     * Called only after at least one category was appended, so refreshEmptyState here always takes
     * the visible-grid branch.
     */
    private void showCategories() {

        if (!refreshing) {
            categoryAdapter = new CategoryAdapter(getActivity(), categories);
            categoryList.setAdapter(categoryAdapter);
            refreshEmptyState();

        } else {
            categoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * With categories present it only shows the grid. Otherwise it rebuilds the empty view,
     * removing the old children first so that repeated failures don't stack layouts.
     */
    public void refreshEmptyState(){
        if(categories.size() > 0){
            categoryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }else{
            categoryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();

            LayoutInflater layoutInflater =
                    (LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            View view = null;
            // The layout is picked by matching errorMessage against the three known strings, and
            // that message is then written into the chosen layout.
            if(errorMessage.equals(getString(R.string.err_no_cat_found))){
                view = layoutInflater.inflate(R.layout.layout_err_nodata, null);
            }else if(errorMessage.equals(getString(R.string.err_internet_not_conn))){
                view = layoutInflater.inflate(R.layout.layout_err_internet, null);
            }else if(errorMessage.equals(getString(R.string.err_server))){
                view = layoutInflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMsg = (TextView) view.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);

            // Retry runs loadCategories for the same page, since page moves only on success.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCategories();
                }
            });

            emptyView.addView(view);

        }
    }

    /**
     * Filters the current adapter as the query text changes. It is attached to the search view
     * when the options menu is built.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering is skipped while searchView.isIconified() holds. Returning true reports the event as
            // handled.
            if (categoryAdapter != null && !searchView.isIconified()) {
                categoryAdapter.getFilter().filter(s);
                categoryAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView, since filtering already
            // happens as the text changes.
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing items before inflating, so this menu holds only the search item.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenu = menu.findItem(R.id.menu_search);
        // The item shows as an icon when there is room, and its action view collapses back to that
        // icon.
        MenuItemCompat.setShowAsAction(searchMenu, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
