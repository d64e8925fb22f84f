/*
 * Event carrying the int page value that listeners should switch to.
 */
package com.telvibex.java.event;

/**
 * Used to notify change of the page
 */
public class ChangePageEvent {

    private int page;

    public ChangePageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
