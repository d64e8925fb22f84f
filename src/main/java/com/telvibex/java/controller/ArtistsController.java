/*
 * Downloads the artist list and replaces the stored artists with it. Success posts UpdateUIEvent
 * and failure posts a generic ApiResponseEvent, both on the default EventBus. Before each artist
 * is stored, its image URL lists are joined into comma-separated strings.
 */
package com.telvibex.java.controller;

import android.content.Context;
import android.text.TextUtils;

import com.telvibex.java.database.repository.ArtistsRepository;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.event.UpdateUIEvent;
import com.telvibex.java.model.Artist;
import com.telvibex.java.network.api.ArtistsInterface;
import com.telvibex.java.network.response.ArtistsResponse;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ArtistsController extends BaseController {

    private static final String TAG = ArtistsController.class.getSimpleName();

    private static ArtistsController instance;
    private ArtistsInterface artistsInterface;

    /**
     * A new controller, and with it a new adapter, is built on every call.
     */
    public static ArtistsController getInstance() {
        instance = new ArtistsController();
        return instance;
    }

    public ArtistsController() {
        artistsInterface = restAdapter.create(ArtistsInterface.class);
    }

    public void getArtists(final Context context) {

        Callback<ArtistsResponse> callback = new Callback<ArtistsResponse>() {
            @Override
            public void success(ArtistsResponse artistsResponse, Response response) {
                saveCookie(response.getHeaders());

                ArtistsRepository artistsRepository = new ArtistsRepository(context);
                // Cleared only inside success, so a failed request leaves the previous artists
                // stored; an empty list leaves the table empty.
                artistsRepository.deleteAll();

                for (Artist artist : artistsResponse.getArtists()) {
                    // For example, images ["a.jpg", "b.jpg"] are stored as "a.jpg,b.jpg"; the
                    // retina list is joined the same way.
                    artist.setImagesString(TextUtils.join(",", artist.getImages()));
                    artist.setImagesRetinaString(TextUtils.join(",", artist.getImagesRetina()));
                    artistsRepository.create(artist);
                }

                UpdateUIEvent event = new UpdateUIEvent();
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ApiResponseEvent event = ApiResponseEvent.genericErrorEvent();
                EventBus.getDefault().post(event);
            }
        };

        artistsInterface.getArtists(callback);
    }
}
