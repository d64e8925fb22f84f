/*
 * Keeps cached user rows for several lists in one table, told apart by an integer type column and
 * by user, follower and following ids, and reads or clears them through an ORMLite DAO. The
 * constructor prepares the four search-list queries once; other queries are built per call from
 * one shared builder, some with a username substring filter. Results come out as lists, as a
 * single User, or as a raw Android Cursor whose backing iterator stays in a field until
 * closeQuietly releases it. getUser(Cursor) maps a cursor row back to a User, and SQL errors are
 * printed and replaced with 0, empty lists or null cursors.
 */
package com.telvibex.java.database.repository;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.telvibex.java.database.DatabaseHelper;
import com.telvibex.java.database.DatabaseManager;
import com.telvibex.java.model.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UsersRepository {

    private DatabaseHelper db;
    private Dao<User, Integer> usersDao;
    private QueryBuilder<User, Integer> queryBuilder;
    /**
     * Iterator behind the most recent cursor; each cursor call overwrites it, so closeQuietly only
     * reaches the latest one.
     */
    private CloseableIterator<User> closeableIterator;
    /**
     * These four are prepared once and reused by both the deleteSearch* and getSearch*Cursor
     * methods, so each pair targets the same type value (3, 4, 5 or 6).
     */
    private PreparedQuery<User> searchPreparedQuery;
    private PreparedQuery<User> searchFacebookPreparedQuery;
    private PreparedQuery<User> searchTwitterPreparedQuery;
    private PreparedQuery<User> searchContactsPreparedQuery;

    /**
     * If a step throws, the fields after it in this block stay null; for example, a failure
     * preparing the Twitter query also leaves the contacts query unset.
     */
    public UsersRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            usersDao = db.getUsersDao();
            queryBuilder = usersDao.queryBuilder();
            searchPreparedQuery = queryBuilder
                    .where()
                    .eq("type", 3).prepare();
            searchFacebookPreparedQuery = queryBuilder
                    .where()
                    .eq("type", 4).prepare();
            searchTwitterPreparedQuery = queryBuilder
                    .where()
                    .eq("type", 5).prepare();
            searchContactsPreparedQuery = queryBuilder
                    .where()
                    .eq("type", 6).prepare();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follower rows carry type 1 and following rows type 0, each keyed by its own id column; the
     * filtered versions below check the id column but not the type.
     */
    private PreparedQuery<User> getFollowersQuery(int userId) throws SQLException {
        return queryBuilder
                .where()
                .eq("user_follower_id", userId)
                .and()
                .eq("type", 1).prepare();
    }

    private PreparedQuery<User> getFollowingQuery(int userId) throws SQLException {
        return queryBuilder
                .where()
                .eq("user_following_id", userId)
                .and()
                .eq("type", 0).prepare();
    }

    /**
     * Type 2 rows are looked up by plain user_id; delete(User) and getUser(int) both go through
     * this query.
     */
    public PreparedQuery<User> getNonRelatedUsersWithSameUserIdQuery(int userId) throws SQLException {
        return queryBuilder
                .where()
                .eq("user_id", userId)
                .and()
                .eq("type", 2).prepare();
    }

    /**
     * The search text is wrapped in % for a substring LIKE and passed as a SelectArg, so it is
     * bound as a parameter rather than written into the SQL; "an" becomes "%an%" and matches
     * "dana", an empty string gives "%%", and null becomes "%null%" by string concatenation.
     */
    public PreparedQuery<User> getFilteredFollowersQuery(int id, String query) throws SQLException {
        return queryBuilder
                .where()
                .eq("user_follower_id", id)
                .and()
                .like("username", new SelectArg("%" + query + "%")).prepare();
    }

    public PreparedQuery<User> getFilteredFollowingQuery(int id, String query) throws SQLException {
        return queryBuilder
                .where()
                .eq("user_following_id", id)
                .and()
                .like("username", new SelectArg("%" + query + "%")).prepare();
    }

    /**
     * Same substring match as the follower filters, but scoped by type 4, the value
     * searchFacebookPreparedQuery also uses; the Twitter and contacts filters below follow the
     * same pattern with 5 and 6.
     */
    public PreparedQuery<User> getFilteredFacebookQuery(String query) throws SQLException {
        return queryBuilder
                .where()
                .eq("type", 4)
                .and()
                .like("username", new SelectArg("%" + query + "%")).prepare();
    }

    public PreparedQuery<User> getFilteredTwitterQuery(String query) throws SQLException {
        return queryBuilder
                .where()
                .eq("type", 5)
                .and()
                .like("username", new SelectArg("%" + query + "%")).prepare();
    }

    public PreparedQuery<User> getFilteredContactsQuery(String query) throws SQLException {
        return queryBuilder
                .where()
                .eq("type", 6)
                .and()
                .like("username", new SelectArg("%" + query + "%")).prepare();
    }

    public void create(User user) {
        try {
            usersDao.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only the type 2 rows for this user's id; follower, following and search rows with
     * the same id are kept, and the deleted count is discarded.
     */
    public void delete(User user) {
        try {
            PreparedQuery<User> query = getNonRelatedUsersWithSameUserIdQuery(user.getUserId());
            delete(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int deleteFollowers(int id) {
        int rows = 0;
        try {
            rows = delete(getFollowersQuery(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    public int deleteFollowing(int id) {
        int rows = 0;
        try {
            rows = delete(getFollowingQuery(id));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * No try is needed here because the private delete already catches SQL errors and returns 0.
     */
    public int deleteSearch() {
        return delete(searchPreparedQuery);
    }

    public int deleteSearchTwitter() {
        return delete(searchTwitterPreparedQuery);
    }

    public int deleteSearchFacebook() {
        return delete(searchFacebookPreparedQuery);
    }

    public int deleteSearchContacts() {
        return delete(searchContactsPreparedQuery);
    }

    /**
     * Selects first and then deletes the returned list; the result is the DAO's deleted count, or
     * 0 on any SQL error, including a failed select.
     */
    private int delete(PreparedQuery<User> query) {
        int rows = 0;
        try {
            List<User> users = usersDao.query(query);
            rows = usersDao.delete(users);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * queryForFirst returns null when no type 2 row exists, while an SQL error yields a new empty
     * User, so callers can receive either.
     */
    public User getUser(int id) {
        User user;
        try {
            PreparedQuery<User> query = getNonRelatedUsersWithSameUserIdQuery(id);
            user = usersDao.queryForFirst(query);
        } catch (SQLException e) {
            e.printStackTrace();
            user = new User();
        }
        return user;
    }

    /**
     * Matches on user_id with no type condition, so every cached copy of the user across all lists
     * gets the same following flag, each saved by its own update call.
     */
    public void updateFollowing(int id, boolean following) {
        try {
            PreparedQuery<User> preparedQuery = queryBuilder
                    .where()
                    .eq("user_id", id).prepare();
            List<User> users = usersDao.query(preparedQuery);
            for (User user : users) {
                user.setFollowing(following);
                usersDao.update(user);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other cursor getters, returns null if the query cannot be built; otherwise the
     * cursor's iterator must be released with closeQuietly.
     */
    public Cursor getFollowersCursor(int userId) {
        Cursor results = null;
        try {
            results = getCursor(getFollowersQuery(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFilteredFollowersCursor(int id, String query) {
        Cursor results = null;
        try {
            results = getCursor(getFilteredFollowersQuery(id, query));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFilteredFollowingCursor(int id, String query) {
        Cursor results = null;
        try {
            results = getCursor(getFilteredFollowingQuery(id, query));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFilteredFacebook(String query) {
        Cursor results = null;
        try {
            results = getCursor(getFilteredFacebookQuery(query));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFilteredTwitter(String query) {
        Cursor results = null;
        try {
            results = getCursor(getFilteredTwitterQuery(query));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFilteredContacts(String query) {
        Cursor results = null;
        try {
            results = getCursor(getFilteredContactsQuery(query));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    public Cursor getFollowingCursor(int userId) {
        Cursor results = null;
        try {
            results = getCursor(getFollowingQuery(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * getCursor catches SQL errors itself, so the search cursor getters need no try.
     */
    public Cursor getSearchCursor() {
        return getCursor(searchPreparedQuery);
    }

    public Cursor getSearchFacebookCursor() {
        return getCursor(searchFacebookPreparedQuery);
    }

    public Cursor getSearchTwitterCursor() {
        return getCursor(searchTwitterPreparedQuery);

    }

    public Cursor getSearchContactsCursor() {
        return getCursor(searchContactsPreparedQuery);
    }

    /**
     * The iterator goes into the field before getResultsCursor reads it back, and any earlier
     * iterator there is replaced without being closed.
     */
    private Cursor getCursor(PreparedQuery<User> query) {
        try {
            closeableIterator = usersDao.iterator(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    /**
     * Returns an empty list rather than null when building the query fails.
     */
    public List<User> getFollowersUsers(int userId) {
        List<User> users = new ArrayList<User>();
        try {
            users = getUsers(getFollowersQuery(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    public List<User> getFollowingUsers(int userId) {
        List<User> users = new ArrayList<User>();
        try {
            users = getUsers(getFollowingQuery(userId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    private List<User> getUsers(PreparedQuery<User> query) {
        List<User> users = new ArrayList<User>();
        try {
            users = usersDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Casts to ORMLite's Android results type to reach the SQLite cursor behind the stored
     * iterator.
     */
    private Cursor getResultsCursor() {
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<User> getCloseableIterator() {
        return this.closeableIterator;
    }

    /**
     * Clearing the field makes repeated calls do nothing.
     */
    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Reads the current row by column name; a null cursor yields a User with default values, and
     * following is read as text and set true only when it equals "1".
     */
    public User getUser(Cursor cursor) {
        User user = new User();
        if (cursor != null) {
            user.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
            user.setFollowing("1".equals(cursor.getString(cursor.getColumnIndex("following"))));
            user.setCity(cursor.getString(cursor.getColumnIndex("city")));
            user.setNotesCount(cursor.getInt(cursor.getColumnIndex("notes_count")));
            user.setPublishedNotesCount(cursor.getInt(cursor.getColumnIndex("published_notes_count")));
        }
        return user;
    }
}
