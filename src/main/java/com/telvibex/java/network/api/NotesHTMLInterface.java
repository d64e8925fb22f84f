/*
 * Retrofit calls that fetch one rendered page of a note as HTML text, either for the session
 * user's own note with an optional style, or for another user's note.
 */
package com.telvibex.java.network.api;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * One page of a note as HTML, read through NotesController's String converter. page counts from
 * 1; 0 gives the first page. Empty collection and variation ids keep the note's own style.
 */
public interface NotesHTMLInterface {

    /**
     * Retrofit leaves null ids out of the query. page is an int, so it is always sent.
     */
    @GET("/api/v2/notes/{id}.html")
    void getMyUserNoteHTML(@Path("id") String noteId, @Query("collection_id") String collectionId,
                           @Query("variation_id") String variationId, @Query("page") int page,
                           Callback<String> callback);

    @GET("/api/v2/users/{userId}/notes/{id}.html")
    void getOtherUserNoteHTML(@Path("userId") String userId, @Path("id") String noteId,
                              @Query("page") int page, Callback<String> callback);
}
