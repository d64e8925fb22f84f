package com.telvibex.android.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvibex.android.TelvibexApplication;

/**
 * Keeps a history of received push notifications in its own private preferences file. Every setter
 * commits right away, so each value is written when the call returns.
 */
public class PushNotificationController {

    private static PushNotificationController instance = null;

    public static final String NOTIFICATION_MARKETING_KIND = "marketing";

    private static final String SHARED_NOTIFICATIONS = "shared_notifications";
    private static final String NOTIFICATIONS_COUNTER = "notifications_counter";
    private static final String USER_ID = "user_id";
    private static final String NOTE_ID = "note_id";
    private static final String KIND = "kind";
    private static final String COLLAPSE_KEY = "collapse_key";

    private static final String NOTIFICATION_FOLLOW_KIND = "follower";
    private static final String NOTIFICATION_THANK_KIND = "thank";
    private static final String NOTIFICATION_COMMENT_KIND = "comment";

    /**
     * Created on the first call and shared after that.
     */
    public static PushNotificationController getInstance() {
        if (instance == null) {
            instance = new PushNotificationController();
        }
        return instance;
    }

    protected SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    public SharedPreferences getPreferences() {
        return TelvibexApplication.getInstance().getSharedPreferences(SHARED_NOTIFICATIONS,
                Context.MODE_PRIVATE);
    }

    /**
     * Add a notification to the history.
     */
    public void addNotification(String collapse_key, String kind, int user_id, int note_id) {
        //If there are values for user id or note id they are saved at shared preference
        if (note_id != 0) {
            // 0 means no note stored yet. A later, different id turns the stored value into -1,
            // and it stays -1. For example, 5 then 5 keeps 5, but 5 then 7 gives -1.
            int latestNoteId = getNoteId();
            if (latestNoteId == 0) {
                setNoteId(note_id);
            } else {
                if (latestNoteId != note_id) {
                    setNoteId(-1);
                }
            }
        }

        // Same rule as the note id: 0 is empty and -1 means several different users.
        if (user_id != 0) {
            int latestUserId = getUserId();
            if (latestUserId == 0) {
                setUserId(user_id);
            } else {
                if (latestUserId != user_id) {
                    setUserId(-1);
                }
            }
        }

        //Accumulates the received kinds as flags.
        int latestKind = getKind();
        // Kinds are ORed into the stored value, so a repeated kind leaves it unchanged and an
        // unknown kind adds nothing.
        if (NOTIFICATION_FOLLOW_KIND.equals(kind)) {
            setKind(latestKind | 8);
        } else if (NOTIFICATION_COMMENT_KIND.equals(kind)) {
            setKind(latestKind | 1);
        } else if (NOTIFICATION_THANK_KIND.equals(kind)) {
            setKind(latestKind | 100);
        }

        // Each collapse key gets its own numbered entry. For example, counter 3 writes
        // "collapse_key3" and the counter then becomes 4.
        int counter = getNotificationsCounter();

        //Creates a new notification in the shared preference
        SharedPreferences.Editor editor = getPreferencesEditor();

        editor.putString(COLLAPSE_KEY + counter, collapse_key);
        editor.commit();
        counter++;
        setNotificationsCounter(counter);
    }

    /**
     * Clear all the notifications from the history.
     */
    public void clearNotifications() {
        SharedPreferences.Editor editor = getPreferencesEditor();
        // This also resets the counter, ids and kind flags, because they share this file; all of
        // them read back as 0 afterwards.
        editor.clear();
        editor.commit();
    }

    /**
     * Get the collapse key of a notification.

     * @param position to obtain.
     * @return collapse_key
     */
    public String getCollapseKey(int position) {
        // Stored positions run from 0 to getNotificationsCounter() - 1; any other position returns
        // the default.
        return getPreferences().getString(COLLAPSE_KEY + position, "");
    }

    /**
     * @return how many notifications have been received
     */
    public int getNotificationsCounter() {
        return getPreferences().getInt(NOTIFICATIONS_COUNTER, 0);
    }

    /**
     * Set number of notifications received
     * @param counter to save.
     */
    public void setNotificationsCounter(int counter) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(NOTIFICATIONS_COUNTER, counter);
        editor.commit();
    }

    /**
     * The user id attached to the notification.
     */
    public int getUserId() {
        return getPreferences().getInt(USER_ID, 0);
    }

    /**
     * Set the user id attached to the notification.
     * @param user_id to store
     */
    public void setUserId(int user_id) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(USER_ID, user_id);
        editor.commit();
    }
    /**
     * The note id attached to the notification.
     */
    public int getNoteId() {
        return getPreferences().getInt(NOTE_ID, 0);
    }

    /**
     * Set the note id attached to the notification.
     * @param note_id to store.
     */
    public void setNoteId(int note_id) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(NOTE_ID, note_id);
        editor.commit();
    }

    /**
     * @return Accumulated kind flags.
     */
    public int getKind() {
        return getPreferences().getInt(KIND, 0);
    }

    /**
     * Set accumulated kind flags.
     *  @param kind to store.
     */
    public void setKind(int kind) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt(KIND, kind);
        editor.commit();
    }

}
