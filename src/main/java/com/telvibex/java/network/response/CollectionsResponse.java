/*
 * The Gson-filled answer of CollectionsInterface; collections is null when the key is missing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Collection;

import java.util.List;

public class CollectionsResponse extends BaseApiResponse {

    @SerializedName("collections")
    private List<Collection> collections;

    public List<Collection> getCollections() {
        return collections;
    }
}
