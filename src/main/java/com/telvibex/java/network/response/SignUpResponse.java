/*
 * Parses the flat sign-up reply: the same user fields and auth token as the login reply, plus a
 * taken flag that is false when absent.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.User;

public class SignUpResponse extends BaseApiResponse {

    @SerializedName("taken")
    private boolean taken;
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
     * Assembles a new User on each call from id, username, full name and email; the auth token is
     * not stored on it.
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

    public boolean isTaken() {
        return taken;
    }
}
