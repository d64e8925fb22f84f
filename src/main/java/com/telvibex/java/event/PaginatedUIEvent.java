package com.telvibex.java.event;

/**
 * Used to notify the view to update load more ui elements
 */

public class PaginatedUIEvent {
    private final int lastId;
    private final boolean firstPageEmpty;

    public PaginatedUIEvent(int lastId) {
        this.lastId = lastId;
        this.firstPageEmpty = false;
    }

    public PaginatedUIEvent(int lastId, int oldestNoteId) {
        this.lastId = lastId;
        this.firstPageEmpty = oldestNoteId == 0 && lastId == 0;
    }

    public int getLastId() {
        return lastId;
    }

    public boolean isFirstPageEmpty() {
        return firstPageEmpty;
    }


}
