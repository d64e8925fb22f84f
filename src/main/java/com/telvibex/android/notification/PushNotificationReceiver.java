/*
 * Turns each push message into one summary notification. onReceive stores the message in
 * PushNotificationController, then builds a notification whose text and badge show the stored
 * count and whose tap intent getOpenIntent picks from the controller's combined kind and ids.
 * Posting under a fixed id replaces the earlier notification instead of adding another.
 */
package com.telvibex.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.java.session.UserSession;

/**
 * Receives the push service's messages (com.google.android.c2dm.intent.RECEIVE, declared in the
 * manifest). Each one is added to PushNotificationController's history, and notification 0, the
 * one the opened screens cancel, is posted again for the whole history. Its tap opens the note
 * when every message was about one note, the follower's gallery when every message was one new
 * follower, and the notifications list otherwise.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 0;

    /** The kind flag PushNotificationController stores for a new follower. */
    private static final int KIND_FOLLOWER = 8;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A message for an account that has logged out since is dropped.
        if (!UserSession.getInstance().isSessionActive()) {
            return;
        }
        PushNotificationController controller = PushNotificationController.getInstance();
        // The message is stored before the count, kind and ids are read below, so they include it.
        controller.addNotification(intent.getStringExtra("collapse_key"), intent.getStringExtra("kind"),
                getId(intent, "user_id"), getId(intent, "note_id"));

        int count = controller.getNotificationsCounter();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getResources().getQuantityString(R.plurals.push_notifications, count, count))
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, getOpenIntent(context, controller),
                        PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Ids of several different users or notes are stored as -1, so only a positive id names one.
     */
    private Intent getOpenIntent(Context context, PushNotificationController controller) {
        int kind = controller.getKind();
        Intent intent;
        // Only a kind equal to the follower flag alone opens the gallery. For example, kind 8 with
        // user 42 opens user 42's gallery, while 8 combined with any other flag fails this test.
        if (kind == KIND_FOLLOWER && controller.getUserId() > 0) {
            // No name comes with the message: the gallery fetches it for its action bar.
            intent = GalleryActivity.getCallingIntent(context, controller.getUserId(), null, true);
            intent.putExtra("needsToRefresh", true);
        } else if (kind != 0 && (kind & KIND_FOLLOWER) == 0 && controller.getNoteId() > 0) {
            // Thanks and comments are about the user's own notes.
            intent = NoteActivity.getCallingIntent(context, UserSession.getInstance().getUser().getUserId(),
                    controller.getNoteId(), true);
        } else {
            // A mix of kinds, no kind, a follower flag among others, or an id of 0 or -1 falls
            // through to the notifications list.
            intent = MainActivity.getCallingIntentNotifications(context);
        }
        // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
        // drops the app's current screens so back leaves the opened one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * The push service hands every value over as text; a missing one is 0, as for no id.
     */
    private int getId(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        // For example, "17" gives 17 and "" gives 0, while non-numeric text throws
        // NumberFormatException.
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
