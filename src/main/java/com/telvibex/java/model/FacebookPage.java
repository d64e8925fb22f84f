/*
 * A read-only holder that Gson fills from one entry of the facebook_pages answer; it has no
 * setters, so its values come only from parsing.
 */
package com.telvibex.java.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Facebook page the user manages and can post notes to. Kept in the session as JSON, never in
 * the database.
 */
public class FacebookPage {

    /**
     * A string id, the value SocialInterface.setFacebookPage sends as page_id.
     */
    @SerializedName("id")
    private String pageId;
    @SerializedName("name")
    private String name;
    /**
     * True for the page the account currently posts to.
     */
    @SerializedName("current")
    private boolean current;

    public String getPageId() {
        return pageId;
    }

    public String getName() {
        return name;
    }

    public boolean isCurrent() {
        return current;
    }
}
