/*
 * Event carrying the int tab that a listener should switch to.
 */
package com.telvibex.java.event;

/**
 * Used to notify change of the tab
 */
public class ChangeTabEvent {

    private int tab;

    public ChangeTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
