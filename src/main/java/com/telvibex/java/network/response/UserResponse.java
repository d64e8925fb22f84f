/*
 * Wraps the single User object found under the user key.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.User;

public class UserResponse extends BaseApiResponse {

    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }

}
