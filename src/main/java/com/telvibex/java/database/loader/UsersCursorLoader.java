/*
 * Returns one of several user lists as a Cursor, chosen by the numeric currentUsers code given at
 * construction and fetched from UsersRepository in the background. Start-up and reset follow the
 * same pattern as the other loaders: deliver the repository iterator's raw cursor if present,
 * otherwise force a load, and close the repository on reset.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.UsersRepository;
import com.telvibex.java.model.User;

public class UsersCursorLoader extends CursorLoader {
	private UsersRepository usersRepository;
	private int currentUsers;
	private int userId;

	public UsersCursorLoader(Context context, int currentUsers, int userId) {
		super(context);
		usersRepository = new UsersRepository(context);
		this.userId = userId;
		this.currentUsers = currentUsers;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor;
		// Only code 1 and the default case use userId. Codes not listed, such as 0 or 2, go to the
		// following-list query.
		switch (currentUsers) {
		case 1:
			cursor = usersRepository.getFollowersCursor(userId);
			break;
		case 3:
			cursor = usersRepository.getSearchCursor();
			break;
		case 4:
			cursor = usersRepository.getSearchFacebookCursor();
			break;
		case 5:
			cursor = usersRepository.getSearchTwitterCursor();
			break;
		case 6:
			cursor = usersRepository.getSearchContactsCursor();
			break;
		default:
			cursor = usersRepository.getFollowingCursor(userId);
			break;
		}
		return cursor;
	}

	@Override
	protected void onStartLoading() {
		CloseableIterator<User> iterator = usersRepository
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
		usersRepository.closeQuietly();
	}
}
