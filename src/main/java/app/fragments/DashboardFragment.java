/*
 * Hosts a bottom navigation bar with four tabs and a centre button, and swaps the matching
 * fragment into R.id.fragment_dash when a tab is tapped. It starts on the home fragment. Every
 * switch goes through switchFragment, which replaces the content and sets the action bar title.
 * The centre button opens OfflineMusicActivity instead of switching fragments.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvenix.country.MainActivity;
import com.calvenix.country.OfflineMusicActivity;
import com.calvenix.country.R;
import com.calvenix.utils.ApiHelper;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

public class DashboardFragment extends Fragment {

    /**
     * Static, so this field is shared by all instances of this fragment and holds the bar from the
     * most recently created view.
     */
    static SpaceNavigationView bottomNavigation;
    /**
     * Taken once in onCreateView from getFragmentManager and used for every switch.
     */
    private FragmentManager fragmentManager;
    ApiHelper appHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);

        fragmentManager = getFragmentManager();

        appHelper = new ApiHelper(getActivity());

        // Items are added in order, giving index 0 home, 1 recent, 2 categories and 3 latest,
        // which the click switch below relies on.
        bottomNavigation = (SpaceNavigationView) view.findViewById(R.id.space);
        bottomNavigation.initWithSaveInstanceState(savedInstanceState);
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNavigation.addSpaceItem(new SpaceItem(getString(R.string.latest), R.mipmap.ic_latest));

        // The helper decides whether view1 is hidden. Nothing here shows it again.
        if(appHelper.shouldHideView()) {
            view.findViewById(R.id.view1).setVisibility(View.GONE);
        }
        // Home is loaded each time the view is created, before any tap.
        switchFragment(new HomeFragment(), getString(R.string.home));

        bottomNavigation.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {
                Fragment fragment = null;
                String title = "";

                // Each index creates a new fragment instance, so switching back to a tab reloads
                // it. Index 1 gets the recently-played title instead of the tab's label, and any
                // other index returns without switching.
                switch (itemIndex){
                    case 2:
                        fragment = new CategoriesFragment2();
                        title = getString(R.string.categories);
                        break;
                    case 3:
                        fragment = new LatestFragment2();
                        title = getString(R.string.latest);
                        break;
                    case 1:
                        fragment = new RecentFragment();
                        title = getString(R.string.recently_played);
                        break;
                    case 0:
                        fragment = new HomeFragment();
                        title = getString(R.string.home);
                        break;
                    default:
                        return;
                }

                switchFragment(fragment, title);

            }

            // Empty, so tapping the current tab again leaves its fragment as it is.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }

            // The centre button opens the offline music screen as a separate activity, not as a
            // tab.
            @Override
            public void onCentreButtonClick() {
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * title serves as the fragment tag and, after commit, as the bar title. getActivity() must be a
     * MainActivity or the cast fails.
     */
    public void switchFragment(Fragment fragment, String title) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // the search screen is stacked over the current fragment instead of replacing it
        if(title.equals(getString(R.string.search))){
            // The fragment to hide sits at the index equal to the back stack count. With an empty
            // stack that is fragment 0, the tab content. After one search screen was added, it is
            // fragment 1, that search screen.
            fragmentTransaction.hide(fragmentManager.getFragments()
                    .get(fragmentManager.getBackStackEntryCount()));
            fragmentTransaction.add(R.id.fragment_dash, fragment, title);
            fragmentTransaction.addToBackStack(title);
        }else{

            // Other titles replace the container's content and add nothing to the back stack, so
            // Back doesn't step through earlier tabs.
            fragmentTransaction.replace(R.id.fragment_dash, fragment, title);
        }

        // commit schedules the transaction, so the title below is set before the new fragment is
        // attached.
        fragmentTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);

    }

}
