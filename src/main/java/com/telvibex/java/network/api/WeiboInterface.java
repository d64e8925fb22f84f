/*
 * Declares the two Weibo OAuth calls: weiboLogin posts the client credentials, redirect URI, grant
 * type and code as query parameters and returns a WeiboAuth, whose uid and access token
 * getuserInfo then takes to fetch the user's names.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.WeiboAuth;
import com.telvibex.java.network.response.WeiboUserResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface WeiboInterface {
    @POST("/oauth2/access_token")
    void weiboLogin(@Query("client_id") String clientId
            ,@Query("client_secret") String secret
            ,@Query("redirect_uri") String redirect,
                    @Query("grant_type")  String grantType,
                    @Query("code") String code,
                    Callback<WeiboAuth> callback);
    @GET("/2/users/show.json")
    void getuserInfo(@Query("uid") String uid,
                     @Query("access_token") String accessToken,
                     Callback<WeiboUserResponse> userResponseCallback);
}
