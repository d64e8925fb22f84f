/*
 * Retrofit calls that list the thanks on a note a page at a time and add or withdraw the caller's
 * thank. The answer to a thank carries only the base response fields.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.ThanksResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ThanksInterface {

    /**
     * Paged like the other lists: min_id and max_id are ints, so both are always sent.
     */
    @GET("/api/v2/notes/{id}/thanks.json")
    void getThanks(@Path("id") int noteId, @Query("min_id") int min_id, @Query("max_id") int max_id,
                   Callback<ThanksResponse> callback);

    /**
     * kind is 1 to 7; 0 withdraws the caller's thank.
     */
    @FormUrlEncoded
    @POST("/api/v2/notes/{id}/thanks.json")
    void thank(@Path("id") int noteId, @Field("kind") int kind, Callback<BaseApiResponse> callback);
}
