/*
 * Handles Entry rows through an ORMLite DAO: inserts, full-table reads and deletes, lookups by one
 * id or by a list of string ids, and setting an entry's following flag. The constructor prepares
 * an all-rows query, which getAllCursor turns into a raw Cursor. The instance holds that cursor's
 * iterator until closeQuietly. SQL errors are printed and swallowed rather than thrown.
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
import com.telvibex.java.model.Entry;
import com.telvibex.java.model.Notification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EntriesRepository {

    private DatabaseHelper db;
    private Dao<Entry, Integer> entriesDao;
    /**
     * Prepared once with no conditions, so it selects every entry.
     */
    private PreparedQuery<Entry> preparedQueryAll;
    private CloseableIterator<Entry> closeableIterator;

    public EntriesRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            entriesDao = db.getEntriesDao();

            QueryBuilder<Entry, Integer> queryBuilder = entriesDao.queryBuilder();
            preparedQueryAll = queryBuilder.prepare();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int create(Entry entry) {
        int rowsAffected = 0;

        try {
            rowsAffected = entriesDao.create(entry);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    public List<Entry> getAll() {
        List<Entry> entries = new ArrayList<>();

        try {
            entries = entriesDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entries;
    }

    /**
     * Loads all entries, then deletes that list in one DAO call.
     */
    public void deleteAll() {
        try {
            List<Entry> entries = entriesDao.queryForAll();
            entriesDao.delete(entries);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Cursor getAllCursor() {
        return getCursor(preparedQueryAll);
    }

    /**
     * The returned cursor is backed by closeableIterator and stays usable until closeQuietly
     * closes it.
     */
    private Cursor getCursor(PreparedQuery<Entry> preparedQuery) {
        try {
            closeableIterator = entriesDao.iterator(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private Cursor getResultsCursor() {
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Entry> getCloseableIterator() {
        return closeableIterator;
    }

    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    public Notification getEntries(Cursor cursor) {
        return new Notification();
    }

    /**
     * Each string is parsed with Integer.valueOf, so a non-numeric id throws
     * NumberFormatException, which the SQLException catch does not cover. An id that matches no
     * row adds null, because queryForId returns null for a missing id. A lookup that throws
     * SQLException is skipped. Example: {"3","9"} with only entry 3 stored gives [entry 3, null].
     */
    public List<Entry> getEntries(String[] ids) {
        ArrayList<Entry> entries = new ArrayList<>();
        for (String id : ids) {
            try {
                entries.add(entriesDao.queryForId(Integer.valueOf(id)));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }

    /**
     * Returns null when no entry has the id, but a new blank Entry when the query throws.
     */
    public Entry getEntry(int entryId) {
        Entry entry;
        try {
            entry = entriesDao.queryForId(entryId);
        } catch (SQLException e) {
            e.printStackTrace();
            entry = new Entry();
        }
        return entry;
    }

    /**
     * Does a read-modify-write: it loads the entry, sets the flag and writes the whole row back.
     * An unknown id changes nothing.
     */
    public void updateFollowing(int id, boolean val) {
        try {
            Entry value = entriesDao.queryForId(id);
            if (value != null) {
                value.setUserFollowing(val);
                entriesDao.update(value);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
