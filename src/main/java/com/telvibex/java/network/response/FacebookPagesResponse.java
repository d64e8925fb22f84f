/*
 * The Gson-filled answer of SocialInterface.getFacebookPages; pages is null when the key is
 * missing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.FacebookPage;

import java.util.List;

public class FacebookPagesResponse extends BaseApiResponse {

    @SerializedName("pages")
    private List<FacebookPage> pages;

    public List<FacebookPage> getPages() {
        return pages;
    }
}
