/*
 * A comment as Gson parses it and ORMLite stores it. The nested user object has no column, so init
 * copies its id, username and avatar URL into flat columns before the row is saved. noteId and
 * isActivity have no JSON name and are set by callers to link the comment to a note or to an
 * activity.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class Comment {

    /**
     * Local generated key, distinct from the server commentId.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int private_id;

    @SerializedName("id")
    @DatabaseField(columnName = COL_COMMENT_ID)
    private int commentId;

    @SerializedName("body")
    @DatabaseField(columnName = COL_BODY)
    private String body;

    /**
     * Read from created_at as a long.
     */
    @SerializedName("created_at")
    @DatabaseField(columnName = COL_CREATED_AT)
    private long createdAt;

    /**
     * Parsed from JSON but not persisted, so it is null on a row loaded from the database; the
     * flat user columns hold its values instead.
     */
    @SerializedName("user")
    private User user;

    @DatabaseField(columnName = COL_USER_ID)
    private int userId;

    @DatabaseField(columnName = COL_USER_USERNAME)
    private String userUsername;

    @DatabaseField(columnName = COL_USER_AVATAR_URL)
    private String userAvatarUrl;

    @DatabaseField(columnName = COL_NOTE_ID)
    private int noteId;

    @DatabaseField(columnName = COL_IS_ACTIVITY)
    private boolean isActivity;

    /**
     * Call after parsing and before saving; it throws a NullPointerException if user is null, for
     * example on a comment loaded from the database.
     */
    public void init() {
        this.userId = user.getUserId();
        this.userUsername = user.getUsername();
        this.userAvatarUrl = user.getAvatarUrl();
    }

    /**
     * Column names used by the annotations and available to queries.
     */
    public static final String COL_ID = "_id";
    public static final String COL_COMMENT_ID = "comment_id";
    public static final String COL_BODY = "body";
    public static final String COL_CREATED_AT = "created_at";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_USER_USERNAME = "user_username";
    public static final String COL_USER_AVATAR_URL = "user_avatar_url";
    public static final String COL_NOTE_ID = "note_id";
    public static final String COL_IS_ACTIVITY = "is_activity";

    public int getPrivate_id() {
        return private_id;
    }

    public void setPrivate_id(int private_id) {
        this.private_id = private_id;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserUsername() {
        return userUsername;
    }

    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public boolean isActivity() {
        return isActivity;
    }

    public void setActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }
}
