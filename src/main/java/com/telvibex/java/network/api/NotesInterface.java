/*
 * Retrofit calls for notes: create, edit, share and delete the session user's notes, and read
 * paged lists and single notes, his own or another user's. The list calls all take min_id and
 * max_id as ints, so both are always in the query. Form edits send every non-null String field;
 * Retrofit leaves out null ones. Host.publishNote shows the order the app uses: createNote with
 * the body only, then updateNoteStyle, then updateNote to publish.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.NoteActivityResponse;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.network.response.NotesResponse;

import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Notes of the session user and of others. The edits all PUT to the note and answer 204.
 * The six share slots carry a network name each, or null to leave it out, so the body holds one
 * share_networks[] value per chosen network.
 */
public interface NotesInterface {

    /**
     * Only the body is sent here. The note comes back in NoteResponse, and its id is then used by
     * the PUTs below.
     */
    @FormUrlEncoded
    @POST("/api/v2/notes.json")
    void createNote(@Field("body") String body, Callback<NoteResponse> callback);

    @FormUrlEncoded
    @PUT("/api/v2/notes/{id}.json")
    void updateNoteBody(@Path("id") int noteId, @Field("body") String body, Callback<NoteResponse> callback);

    /**
     * private and allows_comments are ints, form-encoded as their digits. Host styles notes with
     * collection 2 and variation 2.
     */
    @FormUrlEncoded
    @PUT("/api/v2/notes/{id}.json")
    void updateNoteStyle(@Path("id") int noteId, @Field("collection_id") int collectionId,
                         @Field("variation_id") int variationId, @Field("private") int privateNote,
                         @Field("allows_comments") int allowsComments, Callback<NoteResponse> callback);

    /**
     * For example, network1 "twitter" with the other five null sends a single
     * share_networks[]=twitter pair. tags travels as one string, and the int flags are always
     * sent.
     */
    @FormUrlEncoded
    @PUT("/api/v2/notes/{id}.json")
    void updateNote(@Path("id") int noteId, @Field("title") String title, @Field("body") String body,
                    @Field("allows_comments") int allowsComments, @Field("featured") int featured,
                    @Field("private") int privateNote, @Field("status") String status,
                    @Field("tags") String tags,
                    @Field("share_networks[]") String network1, @Field("share_networks[]") String network2,
                    @Field("share_networks[]") String network3, @Field("share_networks[]") String network4,
                    @Field("share_networks[]") String network5, @Field("share_networks[]") String network6,
                    @Field("message") String message, Callback<NoteResponse> callback);

    /**
     * Shares a note that already exists without changing it. The share slots follow the same rule
     * as in updateNote.
     */
    @FormUrlEncoded
    @POST("/api/v2/notes/{id}/share.json")
    void shareNoteOnSocialNetworks(@Path("id") int noteId,
                                   @Field("share_networks[]") String network1, @Field("share_networks[]") String network2,
                                   @Field("share_networks[]") String network3, @Field("share_networks[]") String network4,
                                   @Field("share_networks[]") String network5, @Field("share_networks[]") String network6,
                                   @Field("message") String message, Callback<BaseApiResponse> callback);

    @DELETE("/api/v2/notes/{id}.json")
    void deleteNote(@Path("id") int noteId, Callback<BaseApiResponse> callback);

    /**
     * Overloads: the form without userId reads /api/v2/notes/…, and the form with userId reads
     * that user's path. Both are paged by min_id and max_id.
     */
    @GET("/api/v2/notes/featured.json")
    void getFeatured(@Query("min_id") int min_id, @Query("max_id") int max_id, Callback<NotesResponse> callback);

    @GET("/api/v2/users/{userId}/notes/featured.json")
    void getFeatured(@Path("userId") String userId, @Query("min_id") int min_id, @Query("max_id") int max_id,
                     Callback<NotesResponse> callback);

    @GET("/api/v2/notes/published.json")
    void getPublished(@Query("min_id") int min_id, @Query("max_id") int max_id, Callback<NotesResponse> callback);

    @GET("/api/v2/users/{userId}/notes/published.json")
    void getPublished(@Path("userId") String userId, @Query("min_id") int min_id, @Query("max_id") int max_id,
                      Callback<NotesResponse> callback);

    /**
     * The cursor is the paging_id of the last note, the order in which they were favourited.
     */
    @GET("/api/v2/users/{userId}/favorites.json")
    void getFavorites(@Path("userId") String userId, @Query("min_id") int min_id, @Query("max_id") int max_id,
                      Callback<NotesResponse> callback);

    @GET("/api/v2/notes/drafts.json")
    void getDrafts(@Query("min_id") int min_id, @Query("max_id") int max_id, Callback<NotesResponse> callback);

    @GET("/api/v2/newsfeed.json")
    void getNewsfeed(@Query("min_id") int min_id, @Query("max_id") int max_id, Callback<NotesResponse> callback);

    /**
     * tag is one of latest, inspiration, laugh, story and feelings.
     */
    @GET("/api/v2/explore/notes/{tag}.json")
    void getExplore(@Path("tag") String tag, @Query("min_id") int min_id, @Query("max_id") int max_id,
                    Callback<NotesResponse> callback);

    /**
     * Same path and query as NotesHTMLInterface.getMyUserNoteHTML, but .json, so the note comes
     * back as a NoteResponse instead of a page of HTML.
     */
    @GET("/api/v2/notes/{id}.json")
    void getMyUserNote(@Path("id") String noteId, @Query("collection_id") String collectionId,
                       @Query("variation_id") String variationId, @Query("page") int page,
                       Callback<NoteResponse> callback);

    /**
     * Takes no style or page parameters, unlike getMyUserNote.
     */
    @GET("/api/v2/users/{userId}/notes/{id}.json")
    void getOtherUserNote(@Path("userId") String userId, @Path("id") String noteId, Callback<NoteResponse> callback);

    /**
     * limit is an int, so it is always sent.
     */
    @GET("/api/v2/notes/{id}/activity.json")
    void getNoteActivity(@Path("id") int noteId, @Query("limit") int limit, Callback<NoteActivityResponse> callback);
}
