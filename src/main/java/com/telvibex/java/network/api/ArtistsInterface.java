/*
 * Retrofit call for the artist list, answered asynchronously through the callback with an
 * ArtistsResponse.
 */
package com.telvibex.java.network.api;

import com.telvibex.java.network.response.ArtistsResponse;

import retrofit.Callback;
import retrofit.http.GET;

public interface ArtistsInterface {

    @GET("/api/v2/artists.json")
    void getArtists(Callback<ArtistsResponse> callback);
}
