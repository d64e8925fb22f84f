/*
 * Turns action bar tab selection into a ChangePageEvent on the default EventBus, carrying the
 * tab's position; the explore pager subscribes to it.
 */
package com.telvibex.java.util;

import android.app.ActionBar;
import android.app.FragmentTransaction;

import com.telvibex.java.event.ChangePageEvent;

import de.greenrobot.event.EventBus;

/**
 * Listener of the explore action bar tabs: a selected tab asks the explore pager to show the page
 * at the tab's position.
 */
public class ExploreTabListener implements ActionBar.TabListener {

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        EventBus.getDefault().post(new ChangePageEvent(tab.getPosition()));
    }

    /**
     * Left empty: pages change only on selection, so tapping the current tab again posts nothing.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
