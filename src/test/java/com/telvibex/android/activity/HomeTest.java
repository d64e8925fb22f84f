/*
 * Opens the home screen through Browse, after setUp starts the ApiServer and signs ana up, then
 * walks every drawer section. For each section it checks the fragment shown and the action bar's
 * navigation mode, items, tabs and title. Browse starts, switches and closes the screens.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.view.View;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.fragment.ArtistListFragment;
import com.telvibex.android.fragment.ExploreFragment;
import com.telvibex.android.fragment.GalleryFragment;
import com.telvibex.android.fragment.HowToSectionsFragment;
import com.telvibex.android.fragment.NewsFeedRecyclerFragment;
import com.telvibex.android.fragment.NotificationsFragment;
import com.telvibex.android.fragment.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home: the drawer's rows, each section's screen and the action bar it sets. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.startApi();
        Host.signUp("ana");
    }

    @After
    public void tearDown() {
        Browse.closeAll();
        server.stop();
    }

    @Test
    public void drawerRowsOpenTheirSectionsWithTheirActionBars() {
        MainActivity main = Browse.startHome();
        ActionBar bar = main.getActionBar();
        // The drawer labels, index-aligned with screens below; each label doubles as the assertion
        // message and as the expected title.
        String[] rows = main.getResources().getStringArray(R.array.navigation_drawer_sections);
        Class<?>[] screens = {GalleryFragment.class, NewsFeedRecyclerFragment.class, HowToSectionsFragment.class,
                ExploreFragment.class, NotificationsFragment.class, ArtistListFragment.class, SettingsFragment.class};

        for (int row = 1; row <= screens.length; row++) {
            // row runs 1..7, so section goes 1, 2, …, 6 and then 7 % 7 = 0. The gallery is
            // therefore opened last, coming back to it from settings.
            int section = row % screens.length;
            Browse.openSection(main, section);
            assertTrue(rows[section], screens[section].isInstance(Browse.section(main)));
            switch (section) {
                case 0:
                    // Own gallery: featured, published and drafts in the list navigation.
                    assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
                    assertEquals(3, bar.getNavigationItemCount());
                    assertEquals(0, bar.getTabCount());
                    break;
                case 3:
                    // Explore uses tabs, 5 of them, and its own title rather than the drawer
                    // label.
                    assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
                    assertEquals(5, bar.getTabCount());
                    assertEquals(main.getString(R.string.title_explore), bar.getTitle());
                    break;
                default:
                    // Every other section uses standard navigation, titled with its drawer label.
                    assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
                    assertEquals(rows[section], bar.getTitle());
                    assertEquals(0, bar.getTabCount());
            }
            // The section's fragment view must be on screen after the switch.
            assertEquals(View.VISIBLE, Browse.section(main).getView().getVisibility());
        }
    }
}
