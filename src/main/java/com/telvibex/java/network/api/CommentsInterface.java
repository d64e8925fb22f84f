/*
 * Retrofit calls for the comments on one note: list them a page at a time, post a new one as a
 * form body, and delete one by its own id under the note's id.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.CommentResponse;
import com.telvibex.java.network.response.CommentsResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CommentsInterface {

    /**
     * min_id and max_id are ints, so both are always sent, even when a caller passes 0.
     */
    @GET("/api/v2/notes/{id}/comments.json")
    void getComments(@Path("id") int noteId, @Query("min_id") int min_id, @Query("max_id") int max_id,
                     Callback<CommentsResponse> callback);

    @FormUrlEncoded
    @POST("/api/v2/notes/{id}/comments.json")
    void comment(@Path("id") int noteId, @Field("body") String body, Callback<CommentResponse> callback);

    /**
     * Both ids go in the path. The answer carries no comment, only the base response fields.
     */
    @DELETE("/api/v2/notes/{noteId}/comments/{id}.json")
    void deleteComment(@Path("noteId") int noteId, @Path("id") int commentId, Callback<BaseApiResponse> callback);
}
