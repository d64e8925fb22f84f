/*
 * Polls the pending notification count once a minute on the main thread. While a session is
 * active, it posts the count as a PendingNotificationsEvent on the default EventBus.
 * updatePendingNotifications queues a message 60 seconds out, and the handler queues the next one
 * before doing anything else. Once started, polling goes on even while no session is active. The
 * handler is held in a static field that every constructor replaces.
 */
package com.telvibex.java.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telvibex.android.notification.PushNotificationController;
import com.telvibex.java.event.PendingNotificationsEvent;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

public class NotificationsController extends BaseController {

    private static final String TAG = NotificationsController.class.getSimpleName();

    private static NotificationsController instance;

    private  static PendingNotificationHandler pendingNotificationHandler;

    /**
     * A new controller is built on every call, and its constructor replaces the static handler.
     */
    public static NotificationsController getInstance() {
        instance = new NotificationsController();
        return instance;
    }

    public NotificationsController() {
        // Bound to the main thread's Looper, where the posted events reach the screens, whatever
        // thread makes the controller.
        pendingNotificationHandler = new PendingNotificationHandler();
    }

    public void updatePendingNotifications() {
        // 60000 ms is one minute; each call adds one more queued message.
        pendingNotificationHandler.sendMessageDelayed(pendingNotificationHandler.obtainMessage(), 60000);
    }

    private class PendingNotificationHandler extends Handler {

        PendingNotificationHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The next poll is queued first, so the cycle keeps going even when nothing is posted.
            updatePendingNotifications();
            // The counter is read and posted only while the session is active.
            if (UserSession.getInstance().isSessionActive()) {
                PushNotificationController pushNotificationController = PushNotificationController.getInstance();
                int counter = pushNotificationController.getNotificationsCounter();
                PendingNotificationsEvent pendingNotificationsEvent = new PendingNotificationsEvent(counter);
                EventBus.getDefault().post(pendingNotificationsEvent);
            }
        }
    }

}
