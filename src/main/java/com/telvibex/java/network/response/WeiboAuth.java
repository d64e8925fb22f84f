/*
 * Reads Weibo's token reply, which does not extend the shared base; only the access token and uid
 * are exposed, and getuserInfo takes both.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;

public class WeiboAuth {

    @SerializedName("access_token")
    private String token;

    @SerializedName("uid")
    private String uId;

    @SerializedName("expires_in")
    private float expires;
    @SerializedName("remind_in")
    private float remind;

    public String getToken() {
        return token;
    }

    public String getUId() {
        return uId;
    }
}
