/*
 * Event asking a users list to change which int user type it shows.
 */
package com.telvibex.java.event;

public class ChangeUsersListUserTypeEvent {
    private int userType;

    public ChangeUsersListUserTypeEvent(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }
}
