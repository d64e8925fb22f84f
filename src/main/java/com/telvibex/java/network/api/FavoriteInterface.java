/*
 * Marks and unmarks a note as a favourite of the session user. Both POST the note id as a form
 * field rather than in the path, and both answer only the base response fields.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FavoriteInterface {

    @FormUrlEncoded
    @POST("/api/v2/notes/favorite.json")
    void createFavorite(@Field("id") int noteId, Callback<BaseApiResponse> callback);

    @FormUrlEncoded
    @POST("/api/v2/notes/unfavorite.json")
    void destroyFavorite(@Field("id") int noteId, Callback<BaseApiResponse> callback);
}
