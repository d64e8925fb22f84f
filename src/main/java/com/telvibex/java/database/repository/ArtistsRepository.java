/*
 * Wraps the ORMLite DAO for Artist rows, giving list-based create, read and delete calls plus a
 * raw Android Cursor over the whole table. Each instance fetches its DAO and prepares an all-rows
 * query once, in the constructor. SQL errors are printed and swallowed, so callers get 0, an empty
 * list or null instead of an exception. getAllCursor opens a CloseableIterator that the instance
 * keeps, and the returned Cursor stays valid only until closeQuietly releases it. getArtists maps
 * the cursor's current row back into an Artist.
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
import com.telvibex.java.model.Artist;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArtistsRepository {

    private DatabaseHelper db;
    private Dao<Artist, Integer> artistsDao;
    /**
     * Prepared once with no where clause, so it selects every artist row; each getAllCursor call
     * reuses it.
     */
    private PreparedQuery<Artist> preparedQueryAll;
    /**
     * Overwritten by each getCursor call; closeQuietly is the only place that closes and clears
     * it.
     */
    private CloseableIterator<Artist> closeableIterator;

    public ArtistsRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            artistsDao = db.getArtistsDao();

            QueryBuilder<Artist, Integer> queryBuilder = artistsDao.queryBuilder();
            preparedQueryAll = queryBuilder.prepare();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the row count ORMLite reports for the insert, normally 1, or 0 when the insert
     * throws.
     */
    public int create(Artist artist) {
        int rowsAffected = 0;

        try {
            rowsAffected = artistsDao.create(artist);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    public List<Artist> getAll() {
        List<Artist> artists = new ArrayList<>();

        try {
            artists = artistsDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return artists;
    }

    /**
     * Loads every row and then deletes that list, so the work grows with the size of the table.
     */
    public void deleteAll() {
        try {
            List<Artist> artists = artistsDao.queryForAll();
            artistsDao.delete(artists);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Cursor getAllCursor() {
        return getCursor(preparedQueryAll);
    }

    /**
     * The raw results are read from the iterator just opened, so the cursor shares its lifetime
     * with closeableIterator.
     */
    private Cursor getCursor(PreparedQuery<Artist> preparedQuery) {
        try {
            closeableIterator = artistsDao.iterator(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private Cursor getResultsCursor() {
        // The cast holds for the Android ORMLite connection, whose raw results wrap a SQLite
        // Cursor.
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Artist> getCloseableIterator() {
        return closeableIterator;
    }

    /**
     * The null check lets repeat calls do nothing, and clearing the field marks that no cursor is
     * open.
     */
    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Reads the cursor's current row by column name, so the caller must position it first. A null
     * cursor yields an Artist with default field values. The "_id" column fills the collection id.
     */
    public Artist getArtists(Cursor cursor) {
        Artist artist = new Artist();
        if (cursor != null) {
            artist.setCollectionId(cursor.getInt(cursor.getColumnIndex("_id")));
            artist.setName(cursor.getString(cursor.getColumnIndex("name")));
            artist.setLocation(cursor.getString(cursor.getColumnIndex("location")));
            artist.setImagesString(cursor.getString(cursor.getColumnIndex("images")));
            artist.setImagesRetinaString(cursor.getString(cursor.getColumnIndex("images_retina")));
            artist.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
            artist.setStatement(cursor.getString(cursor.getColumnIndex("statement")));
            artist.setBio(cursor.getString(cursor.getColumnIndex("bio")));
            artist.setWeb(cursor.getString(cursor.getColumnIndex("web")));
        }
        return artist;
    }

    public Artist getArtist(int position, Context context) {
        Artist artist = null;
        try {
            // Matches the given value against the "_id" column; queryForFirst returns null when no
            // row has that id.
            PreparedQuery<Artist> query = artistsDao.queryBuilder().where().eq("_id", position).prepare();
            artist = artistsDao.queryForFirst(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return artist;
    }
}
