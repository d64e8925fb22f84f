/*
 * Picks which set of notes to query from the currentNotes code given at construction and returns
 * that query's Cursor from NotesRepository on the loader's background thread. The user id scopes
 * only the published, favorite and featured queries. Start-up delivers the raw cursor under the
 * repository's iterator when one is present and otherwise forces a load, and reset closes the
 * repository.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

public class NotesCursorLoader extends CursorLoader {
	private NotesRepository notesRepository;
    private int currentNotes;
	private int userId;

    public NotesCursorLoader(Context context, int currentNotes, int userId) {
        super(context);
		notesRepository = new NotesRepository(context);
        this.userId = userId;
        this.currentNotes = currentNotes;
    }

    /**
     * Takes the user id from the active session. With no active session, userId keeps Java's int
     * default of 0, and that value reaches the user-scoped queries.
     */
    public NotesCursorLoader(Context context, int currentNotes) {
        super(context);
		notesRepository = new NotesRepository(context);
		
		if (UserSession.getInstance().isSessionActive()) {
			userId = UserSession.getInstance().getUser().getUserId();
		}
        this.currentNotes = currentNotes;
	}

	@Override
    public Cursor loadInBackground() {
        Cursor cursor;
        // Any code not listed, such as one outside the Note constants, falls through to the
        // featured query for userId.
        switch (currentNotes) {
            case Note.DRAFT_NOTES:
                cursor = notesRepository.getDraftCursor();
                break;
            case Note.ALL_NOTES:
                cursor = notesRepository.getPublishedCursor(userId);
                break;
            case Note.EXPLORE_INSPIRATION_NOTES:
                cursor = notesRepository.getExploreInspirationCursor();
                break;
            case Note.EXPLORE_LATEST_NOTES:
                cursor = notesRepository.getExploreLatestCursor();
                break;
            case Note.EXPLORE_LAUGH_NOTES:
                cursor = notesRepository.getExploreLaughCursor();
                break;
            case Note.EXPLORE_STORY_NOTES:
                cursor = notesRepository.getExploreStoryCursor();
                break;
            case Note.EXPLORE_FEELINGS_NOTES:
                cursor = notesRepository.getExploreFeelingsCursor();
                break;
			case Note.NEWSFEED_NOTES:
				cursor = notesRepository.getNewsfeedCursor();
				break;
			case Note.FAVORITE_NOTES:
				cursor = notesRepository.getFavoriteCursor(userId);
                break;
            default:
                cursor = notesRepository.getFeaturedCursor(userId);
                break;
        }
        return cursor;
    }

	@Override
	protected void onStartLoading() {
		CloseableIterator<Note> iterator = notesRepository
				.getCloseableIterator();
		AndroidDatabaseResults result = null;

		// A non-null iterator is delivered at once with no background query; only a null one leads
		// to loadInBackground.
		if (iterator != null) {
			result = (AndroidDatabaseResults) iterator.getRawResults();
			deliverResult(result.getRawCursor());
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		notesRepository.closeQuietly();
	}

    /**
     * Exposes the selection code so that callers can tell which query this loader runs.
     */
    public int getCurrentNotes() {
        return currentNotes;
    }
}
