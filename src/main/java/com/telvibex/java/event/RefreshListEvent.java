/*
 * Carries no data; receiving an event of this type is the whole signal.
 */
package com.telvibex.java.event;

/**
 * Request refresh of list view
 */
public class RefreshListEvent {

    public RefreshListEvent() {

    }
}
