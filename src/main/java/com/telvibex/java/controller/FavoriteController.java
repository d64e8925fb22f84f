/*
 * Marks or unmarks a note as a favorite on the server. On success it records the new state locally
 * through NotesController and then calls the fragment's FavoriteCallback. Failures are only
 * logged, so neither the stored state nor the callback runs. Unlike most of these controllers, it
 * caches its instance until setMustReload raises flag 9.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.util.Log;

import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.api.FavoriteInterface;
import com.telvibex.java.network.response.BaseApiResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteController extends BaseController {

    private static final String TAG = FavoriteController.class.getSimpleName();

    private static FavoriteController instance;
    private FavoriteInterface favoriteInterface;

    public static FavoriteController getInstance() {
        // The instance is rebuilt when none exists or flag 9 is raised; the flag is cleared first,
        // so later calls reuse the new instance.
        if (instance == null || mustReload[9]) {
            mustReload[9] = false;
            instance = new FavoriteController();
        }
        return instance;
    }

    public FavoriteController() {
        favoriteInterface = restAdapter.create(FavoriteInterface.class);
    }

    public void createFavorite(final Context context, final Note note, final NoteFragment.FavoriteCallback callback) {

        Callback<BaseApiResponse> retrofitCallback = new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse favoriteResponse, Response response) {
                Log.d(TAG,"success");

                // The stored favorite flag is written before makeFavorite is called.
                NotesController.getInstance().saveNoteFavorite(context, note, true);
                callback.makeFavorite();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG,"failure");
            }
        };

        favoriteInterface.createFavorite(note.getNoteId(), retrofitCallback);
    }

    /**
     * Mirrors createFavorite but stores false; both paths call makeFavorite, so the callback alone
     * does not say which way the state went.
     */
    public void destroyFavorite(final Context context, final Note note, final NoteFragment.FavoriteCallback callback) {

        Callback<BaseApiResponse> retrofitCallback = new Callback<BaseApiResponse>() {
            @Override
            public void success(BaseApiResponse favoriteResponse, Response response) {
                Log.d(TAG,"success");

                NotesController.getInstance().saveNoteFavorite(context, note, false);
                callback.makeFavorite();
            }

            @Override
            public void failure(RetrofitError error) {
                // The caller is not notified of a failure.
                Log.d(TAG,"failure");
            }
        };

        favoriteInterface.destroyFavorite(note.getNoteId(), retrofitCallback);
    }

}
