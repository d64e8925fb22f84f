/*
 * Shows the user's activity list from the local database. onCreate clears pending push
 * notifications and requests the list from ActivityController, and the base list fragment loads
 * rows through NotificationsCursorLoader into NotificationsAdapter. UpdateUIEvent and
 * SetNewFollowerEvent both reload the cursor.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvibex.R;
import com.telvibex.android.adapter.NotificationsAdapter;
import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.controller.ActivityController;
import com.telvibex.java.database.loader.NotificationsCursorLoader;
import com.telvibex.java.event.SetNewFollowerEvent;
import com.telvibex.java.event.UpdateUIEvent;

/**
 * The signed-in user's activity: follows, thanks and comments. The server sends the whole list
 * at once, so there is no load-more footer. Opening it counts the pending push notifications as
 * seen.
 */
public class NotificationsFragment extends TelvibexListFragment {

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is cleared in onCreate, so notifications count as seen once per creation, not on
        // each return to the screen.
        PushNotificationController.getInstance().clearNotifications();
        updateList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notes_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These calls must come after super, which creates the list view; with the scroll listener
        // removed, reaching the end loads nothing more.
        getListView().setOnScrollListener(null);
        showFooter(false);
    }

    public void onEvent(UpdateUIEvent event) {
        // This only reloads the cursor; the rows come from the database, not from the event.
        updateUI();
    }

    /**
     * A row followed or unfollowed someone: its stored entry changed, so the list reloads it.
     */
    public void onEvent(SetNewFollowerEvent event) {
        updateUI();
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new NotificationsCursorLoader(getActivity());
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        return new NotificationsAdapter(getActivity());
    }

    @Override
    protected void updateList() {
        // The controller's getActivity is a different method from the fragment's, and it is passed
        // the host activity; the answer is awaited as UpdateUIEvent.
        ActivityController.getInstance().getActivity(getActivity());
    }
}
