/*
 * Event handing a user object to views that display it, passing the reference as given.
 */
package com.telvibex.java.event;

import com.telvibex.java.model.User;

/**
 * Notify view to update user
 */
public class UpdateUserUIEvent {

    private User user;

    public UpdateUserUIEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
