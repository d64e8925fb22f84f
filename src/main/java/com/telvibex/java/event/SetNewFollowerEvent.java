/*
 * Has no payload; its arrival alone is what receivers act on.
 */
package com.telvibex.java.event;

/**
 * Notify a new follower
 */
public class SetNewFollowerEvent {

    public SetNewFollowerEvent() {

    }
}
