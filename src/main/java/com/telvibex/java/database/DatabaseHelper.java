/*
 * Defines the app's SQLite schema through OrmLite and gives callers typed DAOs for the eight model
 * classes. The platform open helper calls onCreate on a fresh database and onUpgrade when the
 * stored schema version is below DATABASE_CURRENT_VERSION. An upgrade discards every row by
 * dropping and recreating the same tables. The DAO getters fill their fields lazily on first use,
 * and close clears them, so a getter called afterwards asks OrmLite again instead of returning a
 * DAO tied to the closed connection.
 */
package com.telvibex.java.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telvibex.java.model.Artist;
import com.telvibex.java.model.Collection;
import com.telvibex.java.model.Comment;
import com.telvibex.java.model.Entry;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Notification;
import com.telvibex.java.model.Thank;
import com.telvibex.java.model.User;

import java.sql.SQLException;

/**
 * OrmLite open helper for telvibex.db. It creates one table per model class and hands out one
 * cached DAO per entity.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "telvibex.db";
	private static final int DATABASE_FIRST_VERSION = 0x00001;
	private static final int DATABASE_SECOND_VERSION = 0x00002;
    /**
     * Passed to the open helper as the schema version. Raising it makes the next open run
     * onUpgrade, which wipes all eight tables; lowering it below an installed database's version
     * hits Android's default onDowngrade, which throws.
     */
    private static final int DATABASE_CURRENT_VERSION = 100307;

	/**
	 * Cached DAOs stay null until their getter first runs and become null again after close.
	 * Notification is the only entity keyed by String; the others use Integer ids.
	 */
	private Dao<Note, Integer> notesDao = null;
	private Dao<User, Integer> usersDao = null;
	private Dao<Artist, Integer> artistsDao = null;
	private Dao<Collection, Integer> collectionsDao = null;
	private Dao<Notification, String> notificationsDao = null;
	private Dao<Entry, Integer> entriesDao = null;
	private Dao<Thank, Integer> thanksDao = null;
	private Dao<Comment, Integer> commentsDao = null;
	
	/**
	 * The null argument selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_CURRENT_VERSION);
	}

	/**
	 * Runs only when no database file exists yet. A SQLException is rethrown unchecked because the
	 * overridden signature cannot declare it, so a failed table creation aborts opening the
	 * database.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Note.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Artist.class);
			TableUtils.createTable(connectionSource, Collection.class);
			TableUtils.createTable(connectionSource, Notification.class);
			TableUtils.createTable(connectionSource, Entry.class);
			TableUtils.createTable(connectionSource, Thank.class);
			TableUtils.createTable(connectionSource, Comment.class);
		} catch (SQLException sqlException) {
			throw new RuntimeException(sqlException);
		}
	}

	/**
	 * Ignores oldVersion and newVersion: any version step drops all eight tables, passing true so
	 * that a missing table raises no error, and then rebuilds them through onCreate. Every locally
	 * stored row is lost on upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Note.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, Artist.class, true);
			TableUtils.dropTable(connectionSource, Collection.class, true);
			TableUtils.dropTable(connectionSource, Notification.class, true);
			TableUtils.dropTable(connectionSource, Entry.class, true);
			TableUtils.dropTable(connectionSource, Thank.class, true);
			TableUtils.dropTable(connectionSource, Comment.class, true);
			// Recreation must follow all the drops, because createTable fails on a table that
			// still exists.
			onCreate(db, connectionSource);
		}catch (SQLException sqlException) {
			throw new RuntimeException(sqlException);
		}
	}

	/**
	 * All eight getters share this lazy pattern: the first call asks OrmLite for the DAO, and
	 * later calls return the cached instance until close. If getDao throws, the SQLException
	 * reaches the caller and the field stays null, so the next call tries again.
	 */
	public Dao<Note, Integer> getNotesDao() throws SQLException {
		if (notesDao == null) {
			notesDao = getDao(Note.class);
		}
		return notesDao;
	}
	
	public Dao<User, Integer> getUsersDao() throws SQLException {
		if (usersDao == null) {
			usersDao = getDao(User.class);
		}
		return usersDao;
	}
	
	public Dao<Artist, Integer> getArtistsDao() throws SQLException {
		if (artistsDao == null) {
			artistsDao = getDao(Artist.class);
		}
		return artistsDao;
	}
	
	public Dao<Collection, Integer> getCollectionsDao() throws SQLException {
		if (collectionsDao == null) {
			collectionsDao = getDao(Collection.class);
		}
		return collectionsDao;
	}
	
	public Dao<Notification, String> getNotificationsDao() throws SQLException {
		if (notificationsDao == null) {
			notificationsDao = getDao(Notification.class);
		}
		return notificationsDao;
	}
	
	public Dao<Entry, Integer> getEntriesDao() throws SQLException {
		if (entriesDao == null) {
			entriesDao = getDao(Entry.class);
		}
		return entriesDao;
	}
	
	public Dao<Thank, Integer> getThanksDao() throws SQLException {
		if (thanksDao == null) {
			thanksDao = getDao(Thank.class);
		}
		return thanksDao;
	}
	
	public Dao<Comment, Integer> getCommentsDao() throws SQLException {
		if (commentsDao == null) {
			commentsDao = getDao(Comment.class);
		}
		return commentsDao;
	}

	/**
	 * Closes the underlying connection first, then nulls every cached DAO so that no getter hands
	 * out one bound to the closed helper.
	 */
	@Override
	public void close() {
		super.close();
        notesDao = null;
        usersDao = null;
        artistsDao = null;
        collectionsDao = null;
        notificationsDao = null;
        entriesDao = null;
        thanksDao = null;
        commentsDao = null;
	}

}
