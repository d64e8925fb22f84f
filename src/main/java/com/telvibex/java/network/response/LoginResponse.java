/*
 * Parses the flat login reply, which has the user fields and an auth token at its top level.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.User;

public class LoginResponse extends BaseApiResponse {


    @SerializedName("username")
    private String username;
    @SerializedName("full_name")
    private String fullname;
    @SerializedName("email")
    private String email;
    @SerializedName("id")
    private int userId;
    @SerializedName("auth_token")
    private String authToken;

    /**
     * Builds a fresh User on each call from the four parsed fields; the auth token stays out of it
     * and comes only from getAuthToken.
     */
    public User getUser() {
        final User user = new User();
        user.setUserId(userId);
        user.setUsername(username);
        user.setFullName(fullname);
        user.setEmail(email);
        return user;
    }

    public String getAuthToken() {
        return authToken;
    }
}
