/*
 * Shows one user's gallery of notes, with an action bar list that switches between two sections.
 * Three intent factories carry the user id, an optional username, and a refresh or notification
 * flag. onCreate reads these extras to pick the GalleryFragment and to clear push notifications. A
 * selection in the list is posted on the default EventBus as a ChangeGalleryNotesEvent;
 * updateActionBar rebuilds the list when the username becomes known later.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.adapter.MainSpinnerAdapter;
import com.telvibex.android.fragment.GalleryFragment;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.event.ChangeGalleryNotesEvent;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

public class GalleryActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    public static Intent getCallingIntent(Context context, int userId, String userUsername) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userUsername", userUsername);
        return intent;
    }

    /**
     * This factory sets no username, so onCreate reads null for it and takes the refresh branch
     * when update is true.
     */
    public static Intent getCallingIntent(Context context, int userId, boolean update) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("needsToRefresh", update);
        intent.putExtra("userId", userId);
        return intent;
    }

    public static Intent getCallingIntent(Context context, int userId, String userUsername, boolean clearNotification) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("userUsername", userUsername);
        intent.putExtra("notification", clearNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Only the presence of the extra is checked, so the third factory clears notifications
        // whether clearNotification is true or false.
        if (getIntent().hasExtra("notification")) {
            PushNotificationController.getInstance().clearNotifications();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Cancels the notification with id 0 and no tag that was posted by this app.
            mNotificationManager.cancel(0);
        }
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The adapter shows the two section titles in this order together with the username;
        // positions 0 and 1 later reach onNavigationItemSelected.
        actionBar.setListNavigationCallbacks(new MainSpinnerAdapter(getActionBar().getThemedContext(), R.layout.main_spinner_item, android.R.id.text1,
                new String[] {getString(R.string.title_section1), getString(R.string.title_section2)}, getIntent().getStringExtra("userUsername")),
                this);

        
        ButterKnife.inject(this);

        // The fallback argument is evaluated on every call, so the session user is read even when
        // the intent carries a user id.
        int userId = getIntent().getIntExtra("userId", UserSession.getInstance().getUser().getUserId());
        String username = getIntent().getStringExtra("userUsername");
        if (savedInstanceState == null) {
            // With needsToRefresh set, the fragment is built with the refresh flag and no
            // username; otherwise it gets the username, which may be null.
            if (getIntent().getBooleanExtra("needsToRefresh", false)) {
                getSupportFragmentManager().beginTransaction().add(R.id.container, GalleryFragment.newInstance(userId, true)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, GalleryFragment.newInstance(userId, username)).commit();
            }
        }
    }

    public void updateActionBar(String username) {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A new adapter replaces the old one, so the same two sections stay but the label now uses
        // the given username.
        actionBar.setListNavigationCallbacks(new MainSpinnerAdapter(getActionBar().getThemedContext(), R.layout.main_spinner_item, android.R.id.text1,
                new String[] {getString(R.string.title_section1), getString(R.string.title_section2)}, username),
                this);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The list position is passed on unchanged; returning true marks the selection as handled.
        ChangeGalleryNotesEvent event = new ChangeGalleryNotesEvent(itemPosition);
        EventBus.getDefault().post(event);
        return true;
    }

}
