/*
 * Payload-free event; the type alone tells receivers to refresh their UI.
 */
package com.telvibex.java.event;

/**
 * Used to notify the view to update the UI
 */

public class UpdateUIEvent {

    public UpdateUIEvent() {

    }
}
