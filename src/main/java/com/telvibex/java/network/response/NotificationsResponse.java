/*
 * The Gson-filled count of pending notifications; it is 0 when the key is missing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;

public class NotificationsResponse extends BaseApiResponse {

    /**
     * Activity entries for the session user that arrived after its last activity fetch.
     */
    @SerializedName("pending")
    private int pending;

    public int getPending() {
        return pending;
    }
}
