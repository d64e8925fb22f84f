/*
 * Models a notification that Gson fills from JSON and ORMLite stores in the notifications table.
 * Only the key and type are columns, so entries live only in memory, and generateId must run on
 * them before the key is saved or split.
 */
package com.telvibex.java.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "notifications")
public class Notification implements Serializable {

    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "type";
    public static final String TYPE_THANK = "thank";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_FOLLOWER = "follower";

    /**
     * Numeric codes named after the TYPE_ strings; nothing here converts between them.
     */
    public static final int THANK_NOTIFICATION = 1;
    public static final int COMMENT_NOTIFICATION = 0;
    public static final int FOLLOWER_NOTIFICATION = 2;

    /**
     * As the primary key, notifications whose entries have the same dates map to one row.
     */
    @DatabaseField(columnName = COL_ID,id = true)
    private String notificationId;
    @SerializedName("entries")
    private List<Entry> entries;
    @SerializedName("type")
    @DatabaseField(columnName = COL_TYPE)
    private String type;
    
    // The id is the comma-separated list of the entries' dates.
    public void generateId(){
        ArrayList<Integer> dates = new ArrayList<>();
        // Entries must be set first; dates 100 then 200 give "100,200", and an empty list gives
        // "".
        for (Entry entry : entries) {
            dates.add(entry.getDate());
        }
        notificationId = TextUtils.join(",",dates);
    }

    public String[] getEntriesIds(){
        // Reverses generateId as strings: "100,200" becomes {"100","200"}, while an empty id
        // yields one empty string.
        return notificationId.split(",");
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }
}
