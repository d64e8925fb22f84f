/*
 * Retrofit call that fetches all style collections; the list is read through
 * CollectionsResponse.getCollections.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.CollectionsResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface CollectionsInterface {

    @GET("/api/v2/collections.json")
    void getCollections(Callback<CollectionsResponse> callback);
}
