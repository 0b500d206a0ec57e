/*
 * Shows the device's music in three swipeable tabs. A FragmentPagerAdapter maps positions 0, 1 and
 * 2 to the albums, artists and my-playlists fragments, and the TabLayout takes its tab labels from
 * that adapter.
 */
package com.calvenix.country;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.fragments.AlbumsFragment2;
import app.fragments.ArtistListFragment;
import app.fragments.MyPlaylistFragment2;

/**
 * The device's music: tabs of its albums, its artists and my playlists of device tracks.
 */
public class OfflineMusicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_music_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was set as the action bar just
        // before.
        getSupportActionBar().setTitle(getString(R.string.music_library));

        ViewPager viewPager = findViewById(R.id.vp_offline_music);
        // With BEHAVIOR_SET_USER_VISIBLE_HINT, page changes are reported to the fragments through
        // setUserVisibleHint.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // getItem runs only when the fragment manager holds no fragment for a position;
                // each newInstance gets its own tab index.
                switch (position) {
                    case 0:
                        return AlbumsFragment2.newInstance(0);
                    case 1:
                        return ArtistListFragment.newInstance(1);
                    // getCount returns 3, so positions stay within 0 to 2 and default only covers
                    // position 2.
                    default:
                        return MyPlaylistFragment2.newInstance(2);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles follow the same order as getItem, so each label sits over its own
                // fragment.
                switch (position) {
                    case 0:
                        return getString(R.string.albums);
                    case 1:
                        return getString(R.string.artist);
                    default:
                        return getString(R.string.myplaylist);
                }
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs_offline_music);
        // Tabs are built from the adapter's page titles and stay linked to swipes and taps in both
        // directions.
        tabLayout.setupWithViewPager(viewPager);
    }
}
