/*
 * Loads the thanks given to one note as a Cursor, passing the note id fixed at construction to
 * ThanksRepository.getThanksCursor on the loader's worker thread. On start, the raw cursor behind
 * the repository's iterator is delivered at once if available, otherwise a load is forced. onReset
 * closes the repository after the base reset.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.ThanksRepository;
import com.telvibex.java.model.Thank;

public class ThanksCursorLoader extends CursorLoader {
	private ThanksRepository thanksRepository;
	private int noteId;

	public ThanksCursorLoader(Context context, int noteId) {
		super(context);
		thanksRepository = new ThanksRepository(context);
		this.noteId = noteId;
	}

	@Override
	public Cursor loadInBackground() {
		return thanksRepository.getThanksCursor(noteId);
	}

	@Override
	protected void onStartLoading() {
		CloseableIterator<Thank> iterator = thanksRepository
				.getCloseableIterator();
		AndroidDatabaseResults result = null;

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
		thanksRepository.closeQuietly();
	}
}
