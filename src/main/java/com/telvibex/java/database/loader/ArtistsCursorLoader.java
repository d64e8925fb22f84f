/*
 * Supplies a Cursor over all artists to the support-library loader framework, with
 * ArtistsRepository doing the querying. On start it delivers the raw cursor behind the
 * repository's iterator if one exists, otherwise it forces a background load. Reset closes the
 * repository, and getArtist passes straight through to it.
 */
package com.telvibex.java.database.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.telvibex.java.database.repository.ArtistsRepository;
import com.telvibex.java.model.Artist;

public class ArtistsCursorLoader extends CursorLoader {
	private ArtistsRepository artistsRepository;

	public ArtistsCursorLoader(Context context) {
		super(context);
		artistsRepository = new ArtistsRepository(context);
	}

	@Override
	public Cursor loadInBackground() {
		return artistsRepository.getAllCursor();
	}

	@Override
	protected void onStartLoading() {
		CloseableIterator<Artist> iterator = artistsRepository
				.getCloseableIterator();
		AndroidDatabaseResults result = null;

		if (iterator != null) {
			// The cast assumes OrmLite's Android backend, whose results wrap an
			// android.database.Cursor.
			result = (AndroidDatabaseResults) iterator.getRawResults();
			deliverResult(result.getRawCursor());
		} else {
			forceLoad();
		}
	}

	public Artist getArtist( int artistId, Context context) {
		return artistsRepository.getArtist(artistId, context);
	}
	
	@Override
	protected void onReset() {
		super.onReset();
		artistsRepository.closeQuietly();
	}
}
