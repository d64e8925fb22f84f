/*
 * Reads the collections array of the reply into a list of Artist objects, null when the key is
 * absent.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Artist;

import java.util.List;

public class ArtistsResponse extends BaseApiResponse {

    @SerializedName("collections")
    public List<Artist> artists;

    public List<Artist> getArtists() {
        return artists;
    }
}
