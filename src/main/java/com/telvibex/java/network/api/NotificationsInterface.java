package com.telvibex.java.network.api;

import com.telvibex.java.network.response.NotificationsResponse;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Retrofit interface to fetch the pending notifications
 **/
public interface NotificationsInterface {

  //get notifications
  @GET("/api/v1/activity/pending.json") void getPendingNotifications(
      Callback<NotificationsResponse> response);

}
