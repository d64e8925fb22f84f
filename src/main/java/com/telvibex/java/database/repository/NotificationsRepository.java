/*
 * Stores notifications in a local ORMLite table and returns them as a list or as a raw Android
 * Cursor over all rows. The cursor is backed by an iterator kept in a field, which closeQuietly
 * must release, and getNotifications maps the cursor's current row to a Notification. SQLException
 * is printed and replaced by a default return value.
 */
package com.telvibex.java.database.repository;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvibex.java.database.DatabaseHelper;
import com.telvibex.java.database.DatabaseManager;
import com.telvibex.java.model.Notification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationsRepository {
    private DatabaseHelper db;
    private Dao<Notification, String> notificationsDao;
    private CloseableIterator<Notification> closeableIterator;
    /**
     * Unfiltered query built once; it returns every notification row.
     */
    private PreparedQuery<Notification> preparedQueryAll;

    public NotificationsRepository(Context context){
        try {
            DatabaseManager dbm = new DatabaseManager();
            db = dbm.getHelper(context);
            notificationsDao = db.getNotificationsDao();
            QueryBuilder<Notification, String> queryBuilder = notificationsDao.queryBuilder();
            preparedQueryAll = queryBuilder.prepare();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int create(final Notification notification){
        try {
            // Returns the DAO's inserted-row count, or 0 when the insert throws.
            return notificationsDao.create(notification);
        } catch (SQLException e){
            e.printStackTrace();
        }
        return 0;
    }



    public List<Notification> getAll(){
        List<Notification> notifications;
        try {
            notifications =  notificationsDao.queryForAll();
        } catch (SQLException e){
            // An empty list rather than null when the query fails.
            notifications = new ArrayList<Notification>();
            e.printStackTrace();
        }
        return notifications;
    }


    public void deleteAll(){
        try {
            // Loads every row and deletes that list. Nothing is deleted if loading throws.
            final List<Notification> notifications = notificationsDao.queryForAll();
            notificationsDao.delete(notifications);
        } catch (SQLException e){
            e.printStackTrace();
        }
    }

    public Cursor getAllCursor(){
        return  getCursor(preparedQueryAll);
    }



    private Cursor getCursor(final PreparedQuery<Notification> pq) {
        try {
            // Replaces any earlier iterator in the field, so closeQuietly only reaches the latest
            // one. The cursor lives as long as that iterator.
            closeableIterator = notificationsDao.iterator(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private Cursor getResultsCursor(){
        // The cast relies on the DAO running on ORMLite's Android backend.
        final AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Notification> getCloseableIterator(){
        return closeableIterator;
    }


    public void closeQuietly(){
        if (closeableIterator != null){
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }


    public Notification getNotifications(Cursor cursor) {

        // Only _id and type are read from the current row. A null cursor yields an empty
        // Notification.
        final Notification notification = new Notification();

        if (cursor != null) {
            notification.setNotificationId(cursor.getString(cursor.getColumnIndex("_id")));
            notification.setType(cursor.getString(cursor.getColumnIndex("type")));
        }
        return notification;
    }
}
