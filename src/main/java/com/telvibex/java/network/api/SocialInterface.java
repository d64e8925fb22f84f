/*
 * Retrofit calls for the account's social links: link a share method with its token and secret,
 * unlink it by name in the path, list the user's Facebook pages, and choose or clear the page used
 * for posting. Except for the page list, all answer only the base response fields.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.FacebookPagesResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Share methods linked to the account (facebook, twitter, tumblr, evernote, weibo) and the
 * Facebook page notes are posted to. Linking a method already linked answers 409.
 */
public interface SocialInterface {

    @DELETE("/api/v2/users/share_methods/{method}.json")
    void unlinkShareMethod(@Path("method") String method, Callback<BaseApiResponse> callback);

    /**
     * secret may be empty for a network without one, as Host.linkNetwork always sends it.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/share_methods.json")
    void linkShareMethod(@Field("method") String method, @Field("token") String token,
                         @Field("secret") String secret, Callback<BaseApiResponse> callback);

    @GET("/api/v2/users/facebook_pages.json")
    void getFacebookPages(Callback<FacebookPagesResponse> callback);

    /**
     * page_id is a FacebookPage.getPageId() value taken from getFacebookPages.
     */
    @FormUrlEncoded
    @POST("/api/v2/users/facebook_page.json")
    void setFacebookPage(@Field("page_id") String pageId, Callback<BaseApiResponse> callback);

    /**
     * Takes no id; it clears the account's chosen page.
     */
    @DELETE("/api/v2/users/facebook_page.json")
    void deleteFacebookPage(Callback<BaseApiResponse> callback);
}
