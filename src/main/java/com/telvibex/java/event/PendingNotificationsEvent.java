/*
 * Event carrying the count of pending notifications for views that display it.
 */
package com.telvibex.java.event;

public class PendingNotificationsEvent {
    private int notifications;

    public PendingNotificationsEvent(int notifications) {
        this.notifications = notifications;
    }

    public int getNotifications() {
        return notifications;
    }

}
