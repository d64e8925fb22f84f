/*
 * Explore screen that switches its container between an explore fragment, shown under five action
 * bar tabs, and an artist list with a plain titled action bar. The options menu drives the switch.
 * Fragment tags record what is shown, so choosing the current view again does nothing. While the
 * screen is started, ChangeTabEvents from the default EventBus select a tab.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.ArtistListFragment;
import com.telvibex.android.fragment.ExploreFragment;
import com.telvibex.java.event.ChangeTabEvent;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ExploreTabListener;

import de.greenrobot.event.EventBus;

public class ExploreActivity extends TelvibexFragmentActivity {

    /**
     * The same tag is used by the delayed first swap and by the menu lookup, which keeps the
     * explore view from being replaced by itself.
     */
    private final String TAG_EXPLORE = "explore_fragment";

    private final String TAG_ARTISTS = "artists_fragment";

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        showExploreActionBar();
        // The open-explore event is logged only for users without an active session.
        if (!UserSession.getInstance().isSessionActive()) {
            FlurryAgent.logEvent("Open Explore opened");
        }

        // The explore fragment is swapped in 300 ms after every onCreate, including recreation. It
        // replaces whatever the container holds and uses the tag the menu checks. A screen left
        // within the delay has already saved its state, which the swap may miss (a screen made
        // again from that state swaps in its own); a destroyed one drops the swap in onDestroy.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, ExploreFragment.newInstance(), TAG_EXPLORE).commitAllowingStateLoss();
            }

        }, 300);

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler, not only the
        // delayed swap.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This screen listens from onStart to onStop, a wider window than resume to pause.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_explore, menu);
        return true;
    }

    public void onEvent(ChangeTabEvent event) {
        // The index must be below the tab count: with the five explore tabs, index 4 is selected;
        // in artists mode there are no tabs, so every event is ignored.
        if (getActionBar().getTabCount() > event.getTab()) {
            getActionBar().setSelectedNavigationItem(event.getTab());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.action_artists:
                // No transaction goes to the back stack, so a replaced fragment leaves the
                // manager, and the tag lookup reflects what the container now holds.
                Fragment fr = getSupportFragmentManager().findFragmentByTag(TAG_ARTISTS);
                if (fr == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, ArtistListFragment.newInstance(), TAG_ARTISTS).commit();
                    showArtistsActionBar();
                }
                // The item counts as handled even when the artist list is already shown and
                // nothing changes.
                consumed = true;
                break;
            case R.id.action_explore:
                fr = getSupportFragmentManager().findFragmentByTag(TAG_EXPLORE);
                if (fr == null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, ExploreFragment.newInstance(), TAG_EXPLORE).commit();
                    showExploreActionBar();
                }
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    private void showArtistsActionBar() {
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(R.string.title_artists);
        // Tabs are removed only when present; standard mode then hides the tab bar, and
        // invalidateOptionsMenu rebuilds the menu for the new view.
        if (getActionBar().getTabCount() > 0) {
            getActionBar().removeAllTabs();
        }
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        invalidateOptionsMenu();
    }

    private void showExploreActionBar() {
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(R.string.title_explore);
        // The five tabs are created only once, each with its own ExploreTabListener; returning to
        // explore later reuses them and only switches the mode back to tabs.
        if (getActionBar().getTabCount() == 0) {
            getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.explore_tab1_title)).setTabListener(new ExploreTabListener()));
            getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.explore_tab2_title)).setTabListener(new ExploreTabListener()));
            getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.explore_tab3_title)).setTabListener(new ExploreTabListener()));
            getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.explore_tab4_title)).setTabListener(new ExploreTabListener()));
            getActionBar().addTab(getActionBar().newTab().setText(getString(R.string.explore_tab5_title)).setTabListener(new ExploreTabListener()));
        }
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        invalidateOptionsMenu();
    }

}
