/*
 * Holds one activity-feed item, parsed by Gson and saved by ORMLite in the entries table. The JSON
 * date doubles as the primary key in the "_id" column, so two entries with the same date share one
 * key and cannot be stored as separate rows. The nested user and note are read from JSON only; no
 * method here copies them into the flat user and note columns, so callers must fill those through
 * the setters before saving. userFollowing and stringTimeAgo have no JSON name and are also set by
 * callers.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entry class represents entry in activity
 */
@DatabaseTable(tableName = "entries")
public class Entry {

    /**
     * Marked id = true rather than generatedId, so the date value itself must be set and must be
     * unique in the table.
     */
    @DatabaseField(columnName = COL_DATE, id = true)
    @SerializedName("date")
    private int date;

    @DatabaseField(columnName = COL_KIND)
    @SerializedName("kind")
    private int kind;

    /**
     * Not stored; after loading from the database this is null, and only the flat user fields
     * below are filled.
     */
    @SerializedName("user")
    private User user;

    /**
     * Not stored either; noteId and noteImageUrl keep what is needed from it.
     */
    @SerializedName("note")
    private Note note;

    @DatabaseField(columnName = COL_NOTE_ID)
    private int noteId;

    @DatabaseField(columnName = COL_NOTE_IMAGE_URL)
    private String noteImageUrl;

    @DatabaseField(columnName = COL_USER_ID)
    private int userId;

    @DatabaseField(columnName = COL_USER_USERNAME)
    private String userUsername;

    @DatabaseField(columnName = COL_USER_AVATAR_URL)
    private String userAvatarUrl;

    /**
     * Has no JSON name, so it stays false after parsing until a caller sets it.
     */
    @DatabaseField(columnName = COL_USER_FOLLOWING)
    private boolean userFollowing;

    /**
     * A ready-made string kept in its own column; nothing in this class computes it from date.
     */
    @DatabaseField(columnName = COL_STRING_TIME_AGO)
    private String stringTimeAgo;

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getNoteImageUrl() {
        return noteImageUrl;
    }

    public void setNoteImageUrl(String noteImageUrl) {
        this.noteImageUrl = noteImageUrl;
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

    public boolean isUserFollowing() {
        return userFollowing;
    }

    public void setUserFollowing(boolean userFollowing) {
        this.userFollowing = userFollowing;
    }

    public String getStringTimeAgo() {
        return stringTimeAgo;
    }

    public void setStringTimeAgo(String stringTimeAgo) {
        this.stringTimeAgo = stringTimeAgo;
    }

    /**
     * The date is stored under "_id", so it serves as the row key that Android cursor adapters
     * look for.
     */
    public static final String COL_DATE = "_id";
    public static final String COL_KIND = "kind";
    public static final String COL_NOTE_ID = "note_id";
    public static final String COL_NOTE_IMAGE_URL = "note_image_url";
    public static final String COL_USER_ID = "user_id";
    public static final String COL_USER_USERNAME = "user_username";
    public static final String COL_USER_AVATAR_URL = "user_avatar_url";
    public static final String COL_USER_FOLLOWING = "user_following";
    public static final String COL_STRING_TIME_AGO = "string_time_ago";

}
