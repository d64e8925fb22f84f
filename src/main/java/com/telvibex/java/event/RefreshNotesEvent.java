/*
 * Holds no fields; receivers react to the event type itself.
 */
package com.telvibex.java.event;

/**
 * Notify to refresh user notes
 */

public class RefreshNotesEvent {

	public RefreshNotesEvent() {
		
	}
}
