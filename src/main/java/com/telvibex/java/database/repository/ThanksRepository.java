/*
 * Stores and reads Thank rows through an ORMLite DAO obtained from DatabaseManager's helper,
 * filtered by note_id and optionally also by is_activity. Prepared queries feed three paths: list
 * reads, delete-by-query, and a raw Android Cursor taken from an iterator kept in a field. A
 * caller that takes a cursor must later call closeQuietly to release that iterator, and getThank
 * turns the cursor's current row back into a Thank. SQL errors are printed and a default value is
 * returned instead of an exception.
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
import com.telvibex.java.model.Thank;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ThanksRepository {

    private DatabaseHelper db;
    private Dao<Thank, Integer> thanksDao;
    /**
     * One builder is shared by getActivityQuery and getThanksQuery; each starts its own where()
     * chain on it and calls prepare() before returning.
     */
    private QueryBuilder<Thank, Integer> queryBuilder;
    /**
     * Holds the iterator behind the last cursor handed out; getCursor replaces it on each call and
     * closeQuietly clears it.
     */
    private CloseableIterator<Thank> closeableIterator;

    /**
     * If the helper, DAO or builder lookup throws, the error is only printed and every field not
     * yet assigned stays null.
     */
    public ThanksRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            thanksDao = db.getThanksDao();
            queryBuilder = thanksDao.queryBuilder();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void create(Thank thank) {
        try {
            thanksDao.create(thank);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the matching rows first, then deletes that list, returning the count the DAO reports,
     * or 0 if either step throws; for example, three rows for note 7 give 3.
     */
    private int delete(PreparedQuery<Thank> query) {
        int rows = 0;
        try {
            List<Thank> thnaks = thanksDao.query(query);
            rows = thanksDao.delete(thnaks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * Removes only the note's rows flagged is_activity, while deleteThanks below removes every row
     * for the note.
     */
    public int deleteActivityThanks(int noteId) {
        int rows = 0;
        try {
            rows = delete(getActivityQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;

    }

    public int deleteThanks(int noteId) {
        int rows = 0;
        try {
            rows = delete(getThanksQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;

    }

    public PreparedQuery<Thank> getActivityQuery(int noteId) throws SQLException {
        return queryBuilder
                .where()
                .eq("note_id", noteId)
                .and()
                .eq("is_activity", true).prepare();
    }

    public PreparedQuery<Thank> getThanksQuery(int noteId) throws SQLException {
        return queryBuilder
                .where()
                .eq("note_id", noteId).prepare();
    }

    /**
     * Returns an empty list, not null, when building or running the query fails.
     */
    public List<Thank> getActivityThanks(int noteId) {
        List<Thank> thanks = new ArrayList<Thank>();
        try {
            thanks = getThanks(getActivityQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thanks;
    }

    private List<Thank> getThanks(PreparedQuery<Thank> query) {
        List<Thank> thanks = new ArrayList<Thank>();
        try {
            thanks = thanksDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return thanks;
    }


    /**
     * Returns null when the query cannot be built; otherwise the cursor comes from the iterator
     * stored by getCursor, so call closeQuietly when done with it.
     */
    public Cursor getThanksCursor(int noteId) {
        Cursor results = null;
        try {
            results = getCursor(getThanksQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Stores the iterator in the field before getResultsCursor reads it back, replacing any
     * earlier iterator there without closing it.
     */
    private Cursor getCursor(PreparedQuery<Thank> query) {
        try {
            closeableIterator = thanksDao.iterator(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    /**
     * Casts to ORMLite's Android results type, which exposes the underlying SQLite cursor of the
     * iterator's results.
     */
    private Cursor getResultsCursor() {
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Thank> getCloseableIterator() {
        return this.closeableIterator;
    }

    /**
     * Setting the field to null makes a second call do nothing.
     */
    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Maps the cursor's current row by column name; a null cursor yields a Thank with default
     * field values, and is_activity is read as an integer, so 1 becomes true and any other value
     * false.
     */
    public Thank getThank(Cursor cursor) {
        Thank thank = new Thank();
        if (cursor != null) {
            thank.setThankId(cursor.getInt(cursor.getColumnIndex("thank_id")));
            thank.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            thank.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
            thank.setKind(cursor.getInt(cursor.getColumnIndex("kind")));
            thank.setLang(cursor.getString(cursor.getColumnIndex("lang")));
            thank.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            thank.setUserUsername(cursor.getString(cursor.getColumnIndex("user_username")));
            thank.setUserAvatarUrl(cursor.getString(cursor.getColumnIndex("user_avatar_url")));
            thank.setNoteId(cursor.getInt(cursor.getColumnIndex("note_id")));
            thank.setActivity(cursor.getInt(cursor.getColumnIndex("is_activity")) == 1);
        }
        return thank;
    }

}
