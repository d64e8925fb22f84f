/*
 * Carries no data; the event type alone tells receivers to stop.
 */
package com.telvibex.java.event;

/**
 * Used to update the view to stop loading indicator when we failed to load content
 */

public class StopLoadingUIEvent {

    public StopLoadingUIEvent() {

    }
}
