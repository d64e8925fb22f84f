/*
 * Carries the favorite flag and thank count that Gson reads from the favorite and thank keys,
 * alongside the shared success and message fields; an absent key leaves false or 0.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;

public class ActionsResponse extends BaseApiResponse {
    @SerializedName("favorite")
    private boolean favorite;

    @SerializedName("thank")
    private int thank;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getThank() {
        return thank;
    }

    public void setThank(int thank) {
        this.thank = thank;
    }
}
