/*
 * Event telling a view to switch layout: true asks for a grid, false for a list.
 */
package com.telvibex.java.event;

/**
 * Used to notify the view to update the layout between grid or list view
 */

public class ChangeListViewEvent {

    private boolean gridView;

    public ChangeListViewEvent(boolean isGridView) {
        this.gridView = isGridView;
    }

    public boolean isGridView() {
        return gridView;
    }
}
