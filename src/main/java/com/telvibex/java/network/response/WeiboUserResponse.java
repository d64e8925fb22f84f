/*
 * Holds the name and screen_name Weibo returns for a user; it carries no success flag or message.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;

public class WeiboUserResponse {

    @SerializedName("name")
    private String name;
    @SerializedName("screen_name")
    private String screenName;

    public String getScreenName() {
        return screenName;
    }

    public String getName() {
        return name;
    }
}
