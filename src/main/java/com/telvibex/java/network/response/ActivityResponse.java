/*
 * Wraps the activity array of the reply as a list of Notification objects; the list is null when
 * the key is missing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Notification;

import java.util.List;

public class ActivityResponse extends BaseApiResponse {


    @SerializedName("activity")
    public List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
