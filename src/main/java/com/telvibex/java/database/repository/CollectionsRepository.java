/*
 * Gives list-based create, read and delete access to stored Collection rows through an ORMLite
 * DAO, plus a raw Android Cursor over the whole table. The constructor fetches the DAO and the
 * all-rows query that the other calls depend on. SQL errors everywhere are printed and swallowed.
 * getAllCursor stores the backing iterator in the instance, and closeQuietly releases it.
 * getCollections converts the row a cursor currently points at into a Collection.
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
import com.telvibex.java.model.Collection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CollectionsRepository {

    private DatabaseHelper db;
    private Dao<Collection, Integer> collectionsDao;
    /**
     * Built once with no conditions, so it selects every collection row.
     */
    private PreparedQuery<Collection> preparedQueryAll;
    private CloseableIterator<Collection> closeableIterator;

    public CollectionsRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            collectionsDao = db.getCollectionsDao();

            QueryBuilder<Collection, Integer> queryBuilder = collectionsDao.queryBuilder();
            preparedQueryAll = queryBuilder.prepare();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 for a normal insert, or 0 if the DAO throws.
     */
    public int create(Collection collection) {
        int rowsAffected = 0;

        try {
            rowsAffected = collectionsDao.create(collection);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    public List<Collection> getAll() {
        List<Collection> collections = new ArrayList<>();

        try {
            collections = collectionsDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return collections;
    }

    /**
     * Loads every row first, then passes the whole list to the DAO's bulk delete.
     */
    public void deleteAll() {
        try {
            List<Collection> collections = collectionsDao.queryForAll();
            collectionsDao.delete(collections);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Cursor getAllCursor() {
        return getCursor(preparedQueryAll);
    }

    /**
     * The Cursor returned here is backed by closeableIterator, so closing that iterator through
     * closeQuietly also ends the cursor.
     */
    private Cursor getCursor(PreparedQuery<Collection> preparedQuery) {
        try {
            closeableIterator = collectionsDao.iterator(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private Cursor getResultsCursor() {
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Collection> getCloseableIterator() {
        return closeableIterator;
    }

    /**
     * Once the field is cleared, further calls do nothing.
     */
    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Maps the cursor's current row by column name, taking the id from "collection_id". A null
     * cursor returns a Collection with default values.
     */
    public Collection getCollections(Cursor cursor, Context context) {
        Collection collection = new Collection();
        if (cursor != null) {
            collection.setCollectionId(cursor.getInt(cursor.getColumnIndex("collection_id")));
            collection.setVariations(cursor.getInt(cursor.getColumnIndex("variations")));
            collection.setName(cursor.getString(cursor.getColumnIndex("name")));
            collection.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
            collection.setThumbnailRetina(cursor.getString(cursor.getColumnIndex("thumbnail_retina")));
        }
        return collection;
    }
}
