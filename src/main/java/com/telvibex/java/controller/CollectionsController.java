/*
 * Fetches collections and replaces the stored collections with them. The response goes to the
 * caller's ApiResponseCallback rather than being posted as an event. A failure goes straight to
 * onError and leaves the stored collections untouched.
 */
package com.telvibex.java.controller;

import android.content.Context;

import com.telvibex.java.database.repository.CollectionsRepository;
import com.telvibex.java.model.Collection;
import com.telvibex.java.network.api.CollectionsInterface;
import com.telvibex.java.network.response.CollectionsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectionsController extends BaseController {

    private static final String TAG = CollectionsController.class.getSimpleName();

    private static CollectionsController instance;
    private CollectionsInterface collectionsInterface;

    /**
     * A new controller is built on every call.
     */
    public static CollectionsController getInstance() {
        instance = new CollectionsController();
        return instance;
    }

    public CollectionsController() {
        collectionsInterface = restAdapter.create(CollectionsInterface.class);
    }

    public void getCollections(final Context context, final ApiResponseCallback<CollectionsResponse> callback) {

        // Made before the request with the given context and captured by the callback.
        final CollectionsRepository collectionsRepository = new CollectionsRepository(context);

        collectionsInterface.getCollections(new Callback<CollectionsResponse>() {
            @Override
            public void success(CollectionsResponse collectionsResponse, Response response) {
                saveCookie(response.getHeaders());

                // onSuccess runs only after every row has been created, so the caller can read the
                // new collections from the database.
                collectionsRepository.deleteAll();
                for (Collection collection : collectionsResponse.getCollections()) {
                    collectionsRepository.create(collection);
                }

                callback.onSuccess(collectionsResponse);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                callback.onError(retrofitError);
            }
        });
    }
}
