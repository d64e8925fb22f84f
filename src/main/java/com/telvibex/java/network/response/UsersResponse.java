/*
 * Reads the users array into a list of User objects, null when absent.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.User;

import java.util.List;

public class UsersResponse extends BaseApiResponse {

    @SerializedName("users")
    public List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
