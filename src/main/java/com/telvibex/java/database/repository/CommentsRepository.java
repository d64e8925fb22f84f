/*
 * Stores and queries Comment rows attached to a note through an ORMLite DAO; activity entries are
 * marked by an is_activity flag. The constructor fetches the DAO and a single QueryBuilder, which
 * getActivityQuery and getCommentsQuery both build on. Deletes first load the matching rows with a
 * prepared query and then delete that list. Reads return lists, or for a note's comments a raw
 * Cursor whose backing iterator the instance keeps until closeQuietly. SQL errors are printed and
 * swallowed, giving 0, empty lists or null.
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
import com.telvibex.java.model.Comment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommentsRepository {

    private DatabaseHelper db;
    private Dao<Comment, Integer> commentDao;
    /**
     * Reused by both query methods, so every prepared query here comes from this one builder
     * instance.
     */
    private QueryBuilder<Comment, Integer> queryBuilder;
    private CloseableIterator<Comment> closeableIterator;

    public CommentsRepository(Context context) {
        try {
            DatabaseManager dbManager = new DatabaseManager();
            db = dbManager.getHelper(context);
            commentDao = db.getCommentsDao();
            queryBuilder = commentDao.queryBuilder();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing, so an insert failure is only printed.
     */
    public void create(Comment comment) {
        try {
            commentDao.create(comment);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes two round trips: the query loads the matching comments, then the DAO deletes that
     * list. Returns the delete count, or 0 on any SQL error.
     */
    private int delete(PreparedQuery<Comment> query) {
        int rowsAffected = 0;
        try {
            List<Comment> commentList = commentDao.query(query);
            rowsAffected = commentDao.delete(commentList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * The catch covers getActivityQuery, which can throw while preparing; delete handles its own
     * errors.
     */
    public int deleteActivityComments(int noteId) {
        int rowsAffected = 0;
        try {
            rowsAffected = delete(getActivityQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    public int deleteComments(int noteId) {
        int rowsAffected = 0;
        try {
            rowsAffected = delete(getCommentsQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsAffected;
    }

    /**
     * Matches rows whose note_id equals noteId and whose is_activity is true; for example, noteId
     * 7 selects only the activity comments of note 7.
     */
    public PreparedQuery<Comment> getActivityQuery(int noteId) throws SQLException {
        return queryBuilder.where().eq("note_id", noteId).and().eq("is_activity", true).prepare();
    }

    /**
     * Has no is_activity condition, so it selects both plain and activity comments of the note.
     */
    public PreparedQuery<Comment> getCommentsQuery(int noteId) throws SQLException {
        return queryBuilder.where().eq("note_id", noteId).prepare();
    }

    /**
     * Returns an empty list when preparing or running the query fails.
     */
    public List<Comment> getActivityComment(int noteId) {
        List<Comment> comments = new ArrayList<>();
        try {
            comments = getComments(getActivityQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return comments;
    }

    private List<Comment> getComments(PreparedQuery<Comment> query) {
        List<Comment> comments = new ArrayList<>();
        try {
            comments = commentDao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Returns null only when preparing the query throws. Otherwise the cursor is tied to
     * closeableIterator and is released with closeQuietly.
     */
    public Cursor getCommentsCursor(int noteId) {
        Cursor cursor = null;
        try {
            cursor = getCursor(getCommentsQuery(noteId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private Cursor getCursor(PreparedQuery<Comment> preparedQuery) {
        try {
            closeableIterator = commentDao.iterator(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private Cursor getResultsCursor() {
        // The cast holds for Android ORMLite results, which expose the underlying SQLite Cursor.
        AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Comment> getCloseableIterator() {
        return closeableIterator;
    }

    public void closeQuietly() {
        if (closeableIterator != null) {
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Reads the current row by column name, so the caller must position the cursor; a null cursor
     * yields a default Comment.
     */
    public Comment getComment(Cursor cursor) {
        Comment comment = new Comment();
        if (cursor != null) {
            comment.setCommentId(cursor.getInt(cursor.getColumnIndex("comment_id")));
            comment.setBody(cursor.getString(cursor.getColumnIndex("body")));
            comment.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
            comment.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            comment.setUserUsername(cursor.getString(cursor.getColumnIndex("user_username")));
            comment.setUserAvatarUrl(cursor.getString(cursor.getColumnIndex("user_avatar_url")));
            comment.setNoteId(cursor.getInt(cursor.getColumnIndex("note_id")));
            // is_activity is read as an integer, so only 1 maps to true and any other value maps
            // to false.
            comment.setActivity(cursor.getInt(cursor.getColumnIndex("is_activity")) == 1);
        }
        return comment;
    }
}
