/*
 * Gives the loader framework a Cursor over every notification stored through
 * NotificationsRepository. Background loads call getAllCursor. Starting delivers the raw Android
 * cursor behind the repository's iterator when one exists and forces a background load otherwise.
 * Resetting the loader closes the repository quietly, after the base class has done its own reset.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.NotificationsRepository;
import com.telvibex.java.model.Notification;

public class NotificationsCursorLoader extends CursorLoader {
	private NotificationsRepository notificationsRepository;

	public NotificationsCursorLoader(Context context) {
		super(context);
		notificationsRepository = new NotificationsRepository(context);
	}

	@Override
	public Cursor loadInBackground() {
		return notificationsRepository.getAllCursor();
	}

	@Override
	protected void onStartLoading() {
		CloseableIterator<Notification> iterator = notificationsRepository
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
		notificationsRepository.closeQuietly();
	}
}
