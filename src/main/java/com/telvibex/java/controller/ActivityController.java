/*
 * Fetches the activity feed from the API and replaces the stored notifications and their entries
 * with it. It then tells screens to refresh through the default EventBus. getActivity builds a
 * Retrofit callback whose success path saves the session cookie and clears both repositories. It
 * then copies each entry's nested note and user into the entry's own fields, stores every entry
 * before its notification, and posts UpdateUIEvent then StopLoadingUIEvent. The failure path posts
 * only StopLoadingUIEvent and leaves the stored rows as they were. updateEntryFollowingState
 * changes a stored entry's following flag locally, with no network call.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.util.Log;

import com.telvibex.java.database.repository.EntriesRepository;
import com.telvibex.java.database.repository.NotificationsRepository;
import com.telvibex.java.event.StopLoadingUIEvent;
import com.telvibex.java.event.UpdateUIEvent;
import com.telvibex.java.model.Entry;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Notification;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.ActivityInterface;
import com.telvibex.java.network.response.ActivityResponse;
import com.telvibex.java.util.TimeDurationStructure;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ActivityController extends BaseController {

    private static final String TAG = ActivityController.class.getSimpleName();

    private static ActivityController instance;
    private ActivityInterface activityInterface;

    /**
     * Builds a new controller on every call and overwrites the static field, so each caller gets a
     * fresh adapter that uses the API URL held by UserSession at that moment.
     */
    public static ActivityController getInstance() {
        instance = new ActivityController();
        return instance;
    }

    public ActivityController() {
        activityInterface = restAdapter.create(ActivityInterface.class);
    }

    public void getActivity(final Context context) {
        final Callback<ActivityResponse> callback = new Callback<ActivityResponse>() {

            @Override
            public void success(ActivityResponse activityResponse, Response response) {
                //Save session ID every request
                saveCookie(response.getHeaders());

                //Update info in database.
                NotificationsRepository notificationsRepository = new NotificationsRepository(context);
                // Both tables are wiped before any row is written, so the stored feed holds only
                // this response; an empty notification list leaves both tables empty.
                notificationsRepository.deleteAll();

                EntriesRepository entriesRepository = new EntriesRepository(context);
                entriesRepository.deleteAll();

                List<Notification> notifications = activityResponse.getNotifications();
                updateNotificationsAndEntriesDatabase(context, notifications, notificationsRepository, entriesRepository);

                // Both events are posted only after all database writes, so subscribers that
                // reload from the repositories read the new rows.
                UpdateUIEvent updateUIEvent = new UpdateUIEvent();
                EventBus.getDefault().post(updateUIEvent);

                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG,"fail");

                // The loading indicator is released on failure too, but no error event is posted,
                // so screens keep showing the old stored feed.
                StopLoadingUIEvent stopLoadingUIEvent = new StopLoadingUIEvent();
                EventBus.getDefault().post(stopLoadingUIEvent);
            }
        };

        activityInterface.getActivity(callback);
    }

    /**
     * For each notification, generateId runs and then every entry is stored, with the notification
     * created last. A null note or user leaves that entry's copied fields unset rather than
     * failing.
     */
    private void updateNotificationsAndEntriesDatabase(Context context, List<Notification> notifications,
                                                       NotificationsRepository notificationsRepository, EntriesRepository entriesRepository) {
        for (Notification notification : notifications) {
            notification.generateId();

            for (Entry entry : notification.getEntries()) {
                if (entry.getNote() != null) {
                    Note note = entry.getNote();
                    entry.setNoteId(note.getNoteId());
                    entry.setNoteImageUrl(note.getImageUrl());
                }

                if (entry.getUser() != null) {
                    User user = entry.getUser();
                    entry.setUserId(user.getUserId());
                    entry.setUserUsername(user.getUsername());
                    entry.setUserAvatarUrl(user.getAvatarUrl());
                    entry.setUserFollowing(user.isFollowing());
                }

                // The relative time text is fixed when the entry is saved, so it only moves
                // forward on the next successful fetch.
                entry.setStringTimeAgo(TimeDurationStructure.getTime(entry.getDate(), context.getResources()));
                entriesRepository.create(entry);
            }

            notificationsRepository.create(notification);
        }
    }

    /**
     * The entry's date is the key given to the repository; only the local copy changes, and the
     * server is not told.
     */
    public void updateEntryFollowingState(Context context, Entry entry, boolean following) {
        EntriesRepository entriesRepository = new EntriesRepository(context);
        entriesRepository.updateFollowing(entry.getDate(), following);
    }
}
