/*
 * Loads the comments of one note as a Cursor for the support-library loader framework. The note id
 * fixed at construction goes to CommentsRepository on each background load. Starting reuses the
 * raw cursor behind the repository's iterator when there is one and otherwise forces a load, and
 * reset closes the repository.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.CommentsRepository;
import com.telvibex.java.model.Comment;

public class CommentsCursorLoader extends CursorLoader {
	private CommentsRepository commentsRepository;
	private int noteId;

	public CommentsCursorLoader(Context context, int noteId) {
		super(context);
		commentsRepository = new CommentsRepository(context);
		this.noteId = noteId;
	}

	@Override
	public Cursor loadInBackground() {
		return commentsRepository.getCommentsCursor(noteId);
	}

	@Override
	protected void onStartLoading() {
		CloseableIterator<Comment> iterator = commentsRepository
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
		commentsRepository.closeQuietly();
	}
}
