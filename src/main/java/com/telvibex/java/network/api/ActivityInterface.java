/*
 * Retrofit interface for the activity feed. The void method with a Callback makes the call
 * asynchronous, and the answer arrives through the callback on the main thread.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.ActivityResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface ActivityInterface {

    /**
     * Thanks, comments and new followers of the session user, grouped by type.
     */
    @GET("/api/v2/activity.json")
    void getActivity(Callback<ActivityResponse> callback);
}
