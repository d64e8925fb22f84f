package com.telvibex.android.activity;

import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.adapter.MainSpinnerAdapter;
import com.telvibex.android.adapter.NavigationDrawerAdapter;
import com.telvibex.android.fragment.ArtistListFragment;
import com.telvibex.android.fragment.ExploreFragment;
import com.telvibex.android.fragment.GalleryFragment;
import com.telvibex.android.fragment.HowToSectionsFragment;
import com.telvibex.android.fragment.NewsFeedRecyclerFragment;
import com.telvibex.android.fragment.NotificationsFragment;
import com.telvibex.android.fragment.settings.SettingsFragment;
import com.telvibex.java.controller.NotificationsController;
import com.telvibex.java.event.ChangeGalleryNotesEvent;
import com.telvibex.java.event.ChangeTabEvent;
import com.telvibex.java.event.PendingNotificationsEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ExploreTabListener;

import de.greenrobot.event.EventBus;

/**
 * Signed-in home: a navigation drawer whose rows follow NavigationDrawerAdapter's order (gallery,
 * newsfeed, how-to, explore, notifications, artists, then settings). Each row replaces the fragment
 * in R.id.container and sets the action bar navigation that section needs.
 */
public class MainActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    private static final String EXTRA_SHARE_INTENT = "share_intent";
    private static final String EXTRA_NOTIFICATION = "notification";
    private static final String SAVE_STATE_SECTION = "section";

    private static final int SECTION_GALLERY = 0;
    private static final int SECTION_NEWSFEED = 1;
    private static final int SECTION_HOW_TO = 2;
    private static final int SECTION_EXPLORE = 3;
    private static final int SECTION_NOTIFICATIONS = 4;
    private static final int SECTION_ARTISTS = 5;
    private static final int SECTION_SETTINGS = 6;

    /**
     * Every updatePendingNotifications call starts its own 60-second chain, so it is started once
     * per application (a host that makes a new application, as the tests' does, starts it anew).
     */
    private static Application pendingNotificationsStartedFor;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavigationDrawerAdapter drawerAdapter;
    private String[] sections;
    private int currentSection;

    public static Intent getCallingIntentNewTask(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Opens home, which then starts shareIntent (Instagram, WhatsApp or mail) on top of it.
     */
    public static Intent getCallingIntentNewTaskSharing(Context context, Intent shareIntent) {
        Intent intent = getCallingIntentNewTask(context);
        intent.putExtra(EXTRA_SHARE_INTENT, shareIntent);
        return intent;
    }

    /**
     * Opens home on the notifications list, for a push notification about several things.
     */
    public static Intent getCallingIntentNotifications(Context context) {
        Intent intent = getCallingIntentNewTask(context);
        intent.putExtra(EXTRA_NOTIFICATION, true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        sections = getResources().getStringArray(R.array.navigation_drawer_sections);
        drawerAdapter = new NavigationDrawerAdapter(this, R.layout.item_navigation_drawer, R.id.drawer_item_title, sections);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                if (position != currentSection) {
                    selectSection(position);
                }
            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState == null) {
            selectSection(getIntent().hasExtra(EXTRA_NOTIFICATION) ? SECTION_NOTIFICATIONS : SECTION_GALLERY);
            Intent shareIntent = getIntent().getParcelableExtra(EXTRA_SHARE_INTENT);
            if (shareIntent != null) {
                startActivity(shareIntent);
            }
        } else {
            // The fragment manager restores the section's fragment; only the action bar is rebuilt.
            currentSection = savedInstanceState.getInt(SAVE_STATE_SECTION, SECTION_GALLERY);
            showSectionActionBar(currentSection);
        }

        if (pendingNotificationsStartedFor != getApplication()) {
            pendingNotificationsStartedFor = getApplication();
            NotificationsController.getInstance().updatePendingNotifications();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_STATE_SECTION, currentSection);
    }

    private void selectSection(int position) {
        Fragment fragment;
        switch (position) {
            case SECTION_GALLERY:
                User user = UserSession.getInstance().getUser();
                fragment = GalleryFragment.newInstance(user.getUserId(), user.getUsername());
                break;
            case SECTION_NEWSFEED:
                fragment = NewsFeedRecyclerFragment.newInstance();
                FlurryAgent.logEvent("newsfeed");
                break;
            case SECTION_HOW_TO:
                fragment = HowToSectionsFragment.newInstance();
                break;
            case SECTION_EXPLORE:
                fragment = ExploreFragment.newInstance();
                break;
            case SECTION_NOTIFICATIONS:
                fragment = NotificationsFragment.newInstance();
                // Opening the list counts the pending notifications as seen.
                drawerAdapter.setNotificationCounter(0);
                FlurryAgent.logEvent("notifications");
                break;
            case SECTION_ARTISTS:
                fragment = ArtistListFragment.newInstance();
                break;
            default:
                fragment = SettingsFragment.newInstance();
                FlurryAgent.logEvent("settings");
                break;
        }
        currentSection = position;
        drawerList.setItemChecked(position, true);
        // The navigation is set first, so the list navigation's first selection reaches no
        // fragment of the previous section.
        showSectionActionBar(position);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showSectionActionBar(int position) {
        ActionBar actionBar = getActionBar();
        // Tabs belong to explore only; they are removed before leaving tab navigation.
        if (position != SECTION_EXPLORE && actionBar.getTabCount() > 0) {
            actionBar.removeAllTabs();
        }
        switch (position) {
            case SECTION_GALLERY:
                // Own gallery: featured, published and drafts, posted as ChangeGalleryNotesEvent.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setListNavigationCallbacks(new MainSpinnerAdapter(actionBar.getThemedContext(), R.layout.main_spinner_item, android.R.id.text1,
                        new String[] {getString(R.string.title_section1), getString(R.string.title_section2), getString(R.string.title_section3)}),
                        this);
                break;
            case SECTION_EXPLORE:
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(R.string.title_explore);
                // Same tab order as ExploreActivity, so ChangeTabEvent indexes 0 to 4 match.
                if (actionBar.getTabCount() == 0) {
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.explore_tab1_title)).setTabListener(new ExploreTabListener()));
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.explore_tab2_title)).setTabListener(new ExploreTabListener()));
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.explore_tab3_title)).setTabListener(new ExploreTabListener()));
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.explore_tab4_title)).setTabListener(new ExploreTabListener()));
                    actionBar.addTab(actionBar.newTab().setText(getString(R.string.explore_tab5_title)).setTabListener(new ExploreTabListener()));
                }
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                break;
            default:
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(sections[position]);
                break;
        }
        invalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        EventBus.getDefault().post(new ChangeGalleryNotesEvent(itemPosition));
        return true;
    }

    public void onEvent(ChangeTabEvent event) {
        // Outside explore there are no tabs, so the event is ignored.
        if (getActionBar().getTabCount() > event.getTab()) {
            getActionBar().setSelectedNavigationItem(event.getTab());
        }
    }

    public void onEvent(PendingNotificationsEvent event) {
        drawerAdapter.setNotificationCounter(event.getNotifications());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
