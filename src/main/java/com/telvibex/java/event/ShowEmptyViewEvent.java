/*
 * Event telling a view whether its content is empty, so it can toggle its empty state.
 */
package com.telvibex.java.event;

public class ShowEmptyViewEvent {
    private final boolean empty;

    public ShowEmptyViewEvent(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
