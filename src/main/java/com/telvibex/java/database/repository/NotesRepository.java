/*
 * Caches notes in a local ORMLite table where each row carries a type: draft, newsfeed, featured,
 * published, favorite or one of the explore categories. The same note_id can therefore appear once
 * per type. Callers read a category either as a List of Note or as a raw Android Cursor. For a
 * cursor, the backing iterator is kept in a field and must be released with closeQuietly, and
 * getNote(Cursor, ...) turns the current row into a Note. Most methods catch SQLException, print
 * it and return a default such as 0, null, false or an empty list; the public prepared-query
 * getters declare it instead.
 */
package com.telvibex.java.database.repository;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telvibex.R;
import com.telvibex.java.database.DatabaseHelper;
import com.telvibex.java.database.DatabaseManager;
import com.telvibex.java.model.Note;
import com.telvibex.java.util.TimeDurationStructure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotesRepository {
    /**
     * Shared by the constructor, the lookup and update methods and the public prepared-query
     * getters; getExploreFilter builds its own builder from the DAO instead.
     */
    private QueryBuilder<Note, Integer> queryBuilder;
    private DatabaseHelper db;
    private Dao<Note, Integer> notesDao;
    /**
     * Fixed per-type queries built once in the constructor. Each filters only on type and sorts by
     * created_at descending, so the newest notes come first.
     */
    private PreparedQuery<Note> draftPreparedQuery;
    private PreparedQuery<Note> newsfeedPreparedQuery;
    private PreparedQuery<Note> exploreLatestPreparedQuery;
    private PreparedQuery<Note> exploreInspirationPreparedQuery;
    private PreparedQuery<Note> exploreLaughPreparedQuery;
    private PreparedQuery<Note> exploreStoryPreparedQuery;
    private PreparedQuery<Note> exploreFeelingsPreparedQuery;

    /**
     * Iterator behind the most recent cursor from getCursor. Each new cursor replaces it, and
     * closeQuietly closes and clears it.
     */
    private CloseableIterator<Note> closeableIterator;

    public NotesRepository(Context context) {
        try {
            DatabaseManager dbm = new DatabaseManager();
            // The helper supplies the notes DAO, and everything else in this class is built from
            // that DAO.
            db = dbm.getHelper(context);
            notesDao = db.getNotesDao();
            queryBuilder = notesDao.queryBuilder();
            // Uses the false flag of orderBy for descending order; the type string is the only
            // condition.
            draftPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "draft").prepare();
            exploreLatestPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "latest").prepare();
            exploreInspirationPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "inspiration").prepare();
            exploreLaughPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "laugh").prepare();
            exploreStoryPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "story").prepare();
            exploreFeelingsPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "feelings").prepare();
            newsfeedPreparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", "newsfeed").prepare();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Creates a note
    public int create(Note note) {
        try {
            // Returns the row count the DAO reports for the insert; the exception path falls
            // through to return 0.
            return notesDao.create(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void saveNoteHTML(String noteHTML, int noteId, String type) {
        try {
            // Rows are identified by note_id plus type, so a copy of the same note cached under
            // another type keeps its old HTML. Only the first matching row is changed.
            final PreparedQuery<Note> noteQuery = queryBuilder.where().eq("note_id", noteId).and().eq("type", type).prepare();
            final Note note = notesDao.queryForFirst(noteQuery);
            // Nothing to update when this note isn't cached under this type.
            if (note == null) {
                return;
            }
            // Update the Note HTML
            note.setNoteHtml(noteHTML);
            notesDao.update(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveNoteThank(int thank, int thanksCount, int noteId, String type) {
        try {
            // Both the caller's thank value and the count are written together on the one row
            // matched by note_id and type.
            final PreparedQuery<Note> noteQuery = queryBuilder.where().eq("note_id", noteId).and().eq("type", type).prepare();
            final Note note = notesDao.queryForFirst(noteQuery);
            if (note == null) {
                return;
            }
            // Update the values
            note.setThank(thank);
            note.setThanksCount(thanksCount);
            notesDao.update(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveNoteFavorite(boolean isFavorite, int noteId, String type) {
        try {
            // Same lookup as the other save methods; no row for this type means nothing is
            // written.
            final PreparedQuery<Note> noteQuery = queryBuilder.where().eq("note_id", noteId).and().eq("type", type).prepare();
            final Note note = notesDao.queryForFirst(noteQuery);
            if (note == null) {
                return;
            }
            // Update is Favorite
            note.setFavorite(isFavorite);
            notesDao.update(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Note getNote(int noteId, String type, Context context) {
        // Three outcomes: null when no row matches, a blank Note when the query throws, or the
        // stored note with its relative time label filled in.
        Note note = null;

        try {
            final PreparedQuery<Note> noteQuery = queryBuilder.where().eq("note_id", noteId).and().eq("type", type).prepare();
            note = notesDao.queryForFirst(noteQuery);
            if (note != null) {
                // The label comes from getTime using the row's created_at seconds and the
                // context's resources.
                note.setStringTime(getTime(note.getCreatedAt(), context.getResources()).toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            note = new Note();
        }

        return note;
    }

    public void delete(final Note note) {
        // A null note is ignored. Otherwise the note_id-only query also removes the copies of the
        // note under every other type.
        if (note != null) {
            try {
                // Get all those Notes that match the given Note ID
                final PreparedQuery<Note> notes = getNotesWithSameNoteId(note.getNoteId());
                // Delete the note including all its instances
                delete(notes);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateFollowing(final Note note, boolean isFollowing) {
        try {
            // The note must not be null; its own note_id and type choose which cached row is
            // changed.
            final PreparedQuery<Note> noteQuery = getNoteByNoteIdAndType(note.getNoteId(), note.getType());
            // Only the first row for this note_id and type is updated, if there is one.
            final Note savedNote = notesDao.queryForFirst(noteQuery);
            if (savedNote == null) {
                return;
            }

            // Update the indicator
            savedNote.setUserFollowing(isFollowing);

            notesDao.update(savedNote);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful call the note exists under only the type carried by the passed note,
     * because rows of every type are removed before the single insert. If the insert throws, it is
     * only printed and no row remains for that note_id.
     */
    public void invalidateCacheForNoteAndUpdate(final Note note) {
        try {
            // Get all those Notes that match the given Note ID
            final PreparedQuery<Note> notesWithSameNoteId = getNotesWithSameNoteId(note.getNoteId());
            // Delete the note including all its instances
            delete(notesWithSameNoteId);
            // Create a new Note instance
            notesDao.create(note);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int deletePublished(int loggedInUserId) {
        try {
            // Returns the number of rows deleted, or 0 if building the query or deleting fails.
            return delete(getPublishedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteDrafts() {
        // Reuses the fixed draft query; the descending order has no effect on what gets deleted.
        return delete(draftPreparedQuery);
    }

    public int deleteNewsfeed() {
        return delete(newsfeedPreparedQuery);
    }


    /**
     * Limited to the given user's featured rows; 0 on error.
     */
    public int deleteFeatured(int loggedInUserId) {
        try {
            return delete(getFeaturedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Matches rows by favorite_user_id rather than user_id; 0 on error.
     */
    public int deleteFavorite(int loggedInUserId) {
        try {
            return delete(getFavoritePreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int deleteExplore(String type) {
        // Accepts any type string and builds a fresh query each call.
        return delete(getExploreFilter(type));
    }


    private int delete(final PreparedQuery<Note> preparedDelete) {
        try {
            // Loads the matching rows into memory and deletes them as a list. The result is the
            // DAO's deleted-row count, or 0 after an SQLException.
            final List<Note> notes = notesDao.query(preparedDelete);
            return notesDao.delete(notes);
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Cursors
     **/

    public Cursor getPublishedCursor(int loggedInUserId) {
        Cursor cursor = null;
        try {
            // Returns null if building the query throws. Otherwise the caller reads the cursor and
            // later calls closeQuietly.
            cursor = getCursor(getPublishedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getFeaturedCursor(int loggedInUserId) {
        Cursor cursor = null;
        try {
            cursor = getCursor(getFeaturedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getFavoriteCursor(int loggedInUserId) {
        Cursor cursor = null;
        try {
            cursor = getCursor(getFavoritePreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public Cursor getDraftCursor() {
        // The fixed-query cursors share the single closeableIterator field, so only the latest one
        // opened can be closed through this class.
        return getCursor(draftPreparedQuery);
    }

    public Cursor getExploreInspirationCursor() {
        return getCursor(exploreInspirationPreparedQuery);
    }

    public Cursor getExploreLatestCursor() {
        return getCursor(exploreLatestPreparedQuery);
    }

    public Cursor getExploreLaughCursor() {
        return getCursor(exploreLaughPreparedQuery);
    }

    public Cursor getExploreStoryCursor() {
        return getCursor(exploreStoryPreparedQuery);
    }

    public Cursor getExploreFeelingsCursor() {
        return getCursor(exploreFeelingsPreparedQuery);
    }

    public Cursor getNewsfeedCursor() {
        return getCursor(newsfeedPreparedQuery);
    }


    /**
     * Lists
     **/

    public List<Note> getPublishedNotes(int loggedInUserId) {
        List<Note> notes = null;
        try {
            // Returns null if building the query throws. By contrast, getNotes returns an empty
            // list when the query itself fails.
            notes = getNotes(getPublishedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    public List<Note> getFeaturedNotes(int loggedInUserId) {
        List<Note> notes = null;

        try {
            notes = getNotes(getFeaturedPreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return notes;
    }

    public List<Note> getFavoriteNotes(int loggedInUserId) {
        List<Note> notes = null;
        try {
            notes = getNotes(getFavoritePreparedQuery(loggedInUserId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return notes;
    }

    public boolean hasFeaturedNotes(int loggedInUserId) {
        try {
            // Uses a SQL count, so no Note objects are loaded. Any count above zero gives true,
            // and false is also returned on error.
            final long count = queryBuilder.where().eq("user_id", loggedInUserId).and().eq("type", "featured").countOf();
            return count > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<Note> getDraftNotes() {
        // These list getters return an empty list rather than null when the query fails.
        return getNotes(draftPreparedQuery);
    }

    public List<Note> getExploreInspirationNotes() {
        return getNotes(exploreInspirationPreparedQuery);
    }

    public List<Note> getExploreLatestNotes() {
        return getNotes(exploreLatestPreparedQuery);
    }

    public List<Note> getExploreLaughNotes() {
        return getNotes(exploreLaughPreparedQuery);
    }

    public List<Note> getExploreStoryNotes() {
        return getNotes(exploreStoryPreparedQuery);
    }

    public List<Note> getExploreFeelingsNotes() {
        return getNotes(exploreFeelingsPreparedQuery);
    }

    public List<Note> getNewsfeedNotes() {
        return getNotes(newsfeedPreparedQuery);
    }

    /**
     * PreparedQueries
     **/
    public PreparedQuery<Note> getNotesWithSameNoteId(int noteId) throws SQLException {
        // Filters on note_id alone, so it matches the note under every type. The delete and
        // cache-invalidation paths rely on this.
        return queryBuilder.where().eq("note_id", noteId).prepare();
    }


    public PreparedQuery<Note> getNoteByNoteIdAndType(int noteId, String type) throws SQLException {
        // Matches at most the note's copy for one type, provided note_id and type are unique
        // together.
        return queryBuilder.where().eq("note_id", noteId).and().eq("type", type).prepare();
    }

    public PreparedQuery<Note> getFeaturedPreparedQuery(int loggedInUserId) throws SQLException {
        // Gives the user's featured rows, newest first.
        return queryBuilder.orderBy("created_at", false).where().eq("user_id", loggedInUserId).and().eq("type", "featured").prepare();
    }

    public PreparedQuery<Note> getPublishedPreparedQuery(int loggedInUserId) throws SQLException {
        return queryBuilder.orderBy("created_at", false).where().eq("user_id", loggedInUserId).and().eq("type", "published").prepare();
    }

    public PreparedQuery<Note> getFavoritePreparedQuery(int loggedInUserId) throws SQLException {
        // The favorite category is filtered by favorite_user_id instead of user_id.
        return queryBuilder.orderBy("created_at", false).where().eq("favorite_user_id", loggedInUserId).and().eq("type", "favorite").prepare();
    }

    private PreparedQuery<Note> getExploreFilter(final String type) {
        PreparedQuery<Note> preparedQuery = null;
        try {
            // A new builder from the DAO, separate from the shared queryBuilder field.
            final QueryBuilder<Note, Integer> queryBuilder = notesDao.queryBuilder();
            preparedQuery = queryBuilder.orderBy("created_at", false).where().eq("type", type).prepare();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when preparing the query fails.
        return preparedQuery;
    }

    private Cursor getCursor(final PreparedQuery<Note> pq) {
        try {
            // The iterator keeps its database result open, and the cursor returned below reads
            // from that result. It stays usable until the iterator is closed.
            closeableIterator = notesDao.iterator(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return getResultsCursor();
    }

    private List<Note> getNotes(final PreparedQuery<Note> pq) {
        List<Note> notes;
        try {
            notes = notesDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
            notes = new ArrayList<Note>();
        }
        return notes;
    }

    private Cursor getResultsCursor() {
        // The cast relies on the DAO running on ORMLite's Android backend, whose raw results wrap
        // the SQLite Cursor returned here.
        final AndroidDatabaseResults results = (AndroidDatabaseResults) closeableIterator.getRawResults();
        return results.getRawCursor();
    }

    public CloseableIterator<Note> getCloseableIterator() {
        // Null before any cursor has been opened and after closeQuietly.
        return closeableIterator;
    }


    public Note getNote(Cursor cursor, Context context){
        // Convenience overload that only pulls the Resources needed for the time label.
        return getNote(cursor,context.getResources());
    }
    public Note getNote(Cursor cursor, Resources resources) {
        // Reads the cursor's current row, so the caller must position the cursor first. A null
        // cursor yields a blank Note.
        final Note note = new Note();
        if (cursor != null) {
            // Column names must match the table's. For columns without a presence check,
            // getColumnIndex returns -1 when the column is absent.
            note.setNoteId(cursor.getInt(cursor.getColumnIndex("note_id")));
            note.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            note.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
            note.setFullImageUrl(cursor.getString(cursor.getColumnIndex("full_image_url")));
            note.setBody(cursor.getString(cursor.getColumnIndex("body")));
            note.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
            note.setUserUsername(cursor.getString(cursor.getColumnIndex("user_username")));
            note.setUserAvatarUrl(cursor.getString(cursor.getColumnIndex("user_avatar_url")));
            note.setUserNotesCount(cursor.getInt(cursor.getColumnIndex("user_notes_count")));
            note.setUserCity(cursor.getString(cursor.getColumnIndex("user_city")));
            // Boolean flags are read as strings. Only "1" gives true, and null or any other text
            // gives false.
            note.setPrivate("1".equals(cursor.getString(cursor.getColumnIndex("private"))));
            note.setFeatured("1".equals(cursor.getString(cursor.getColumnIndex("featured"))));
            note.setAllowsComments("1".equals(cursor.getString(cursor.getColumnIndex("allows_comments"))));
            note.setThanksCount(cursor.getInt(cursor.getColumnIndex("thanks_count")));
            note.setPagesCount(cursor.getInt(cursor.getColumnIndex("pages_count")));
            note.setCollectionId(cursor.getInt(cursor.getColumnIndex("collection_id")));
            note.setVariationId(cursor.getInt(cursor.getColumnIndex("variation_id")));
            note.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
            note.setType(cursor.getString(cursor.getColumnIndex("type")));
            note.setThanksString(cursor.getString(cursor.getColumnIndex("noteThanks")));
            // If the Column doesn't exist fill the object data
            int tagsColumn = cursor.getColumnIndex("tags");
            // Tags are optional in the result set; an absent column becomes an empty string
            // instead of reading index -1.
            if (tagsColumn == -1){
                note.setTagsString("");
            } else {
                note.setTagsString(cursor.getString(cursor.getColumnIndex("tags")));
            }
            note.setCollectionBackground(cursor.getString(cursor.getColumnIndex("collection_background")));
            note.setShortenedUrl(cursor.getString(cursor.getColumnIndex("shortened_url")));
            note.setPagingId(cursor.getInt(cursor.getColumnIndex("paging_id")));
            note.setUserFollowing("1".equals(cursor.getString(cursor.getColumnIndex("user_following"))));
            note.setFavoriteUserId(cursor.getInt(cursor.getColumnIndex("favorite_user_id")));
            note.setPagesCount(cursor.getInt(cursor.getColumnIndex("pages_count")));
            note.setCollectionBackground(cursor.getString(cursor.getColumnIndex("collection_background")));
            // Needs created_at, set above, to be in seconds for getTime.
            note.setStringTime(getTime(note.getCreatedAt(), resources).toString());

            int favoriteColumn = cursor.getColumnIndex("favorite");

            // If the Column doesn't exist fill the object data
            if (favoriteColumn == -1) {
                // An absent favorite column means not favorited.
                note.setFavorite(false);
            } else {
                note.setFavorite("1".equals(cursor.getString(cursor.getColumnIndex("favorite"))));
            }

            note.setThank(cursor.getInt(cursor.getColumnIndex("action_thank")));

            int howToSectionIdColumn = cursor.getColumnIndex("how_to_section_id");

            // If the Column doesn't exist fill the object data
            if (howToSectionIdColumn == -1) {
                // -1 stands for no how-to section when the column is absent.
                note.setHowToSectionId(-1);
            } else {
                note.setHowToSectionId(cursor.getInt(cursor.getColumnIndex("how_to_section_id")));
            }

            int enableToSellColumn = cursor.getColumnIndex("enabled_to_sell");
            // If the Column doesn't exist fill the object data
            if (enableToSellColumn == -1) {
                // Defaults to 0 when the column is absent.
                note.setEnableToSell(0);
            } else {
                note.setEnableToSell(cursor.getInt(cursor.getColumnIndex("enabled_to_sell")));
            }

            int storeTemplateColumn = cursor.getColumnIndex("store_template");
            // If the Column doesn't exist fill the object data
            if (storeTemplateColumn == -1){
                // Defaults to an empty template string when the column is absent.
                note.setStoreTemplate("");
            }else{
                note.setStoreTemplate(cursor.getString(cursor.getColumnIndex("store_template")));
            }
        }
        return note;
    }

    public void closeQuietly() {
        if (closeableIterator != null) {
            // Closing the iterator also ends the cursor obtained from it. Nulling the field makes
            // a second call a no-op.
            closeableIterator.closeQuietly();
            closeableIterator = null;
        }
    }

    /**
     * Builds a short age label from a created_at value in seconds.
     */
    private CharSequence getTime(long timestampSeconds, Resources resources) {
        final Date date = TimeDurationStructure.getDateFromTimestampSeconds(timestampSeconds);
        final TimeDurationStructure durationStructure = new TimeDurationStructure(date);
        int timeAgo = durationStructure.getTimeAgo();
        TimeDurationStructure.TimeDuration timeDuration = durationStructure.getTimelapseDuration();

        // Ages under a minute are shown as 1 minute, so the label never reads zero minutes or
        // seconds.
        if (TimeDurationStructure.TimeDuration.SECOND == timeDuration) {
            timeDuration = TimeDurationStructure.TimeDuration.MINUTE;
            timeAgo = 1;
        }
        CharSequence time;
        if (TimeDurationStructure.TimeDuration.MONTH == timeDuration) {
            // Month-scale ages show the calendar date instead, as two-digit day/month/year.
            time = DateFormat.format("dd/MM/yy", date);
        } else {
            int id;

            if (TimeDurationStructure.TimeDuration.WEEK == timeDuration) {
                id = R.string.week;
            } else if (TimeDurationStructure.TimeDuration.DAY == timeDuration) {
                id = R.string.day;
            } else if (TimeDurationStructure.TimeDuration.HOUR == timeDuration) {
                id = R.string.hour;
            } else {
                // Any duration other than week, day or hour falls back to the minute unit.
                id = R.string.minute;
            }
            // Joins the count and the localized unit with no space. For example, timeAgo 3 with
            // HOUR gives "3" followed by the R.string.hour text.
            time = String.format("%d%s", timeAgo, resources.getString(id));
        }
        return time;
    }

}
