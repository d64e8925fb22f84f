/*
 * Event telling a paginated view where loading stopped. lastId marks the last loaded item. The
 * constructors set either a tag that picks one list or a flag for an empty first page, never both.
 */
package com.telvibex.java.event;

/**
 * Used to notify the view to update load more ui elements
 */

public class PaginatedUIEvent {
    private final int lastId;
    private final boolean firstPageEmpty;
    private final String tag;

    public PaginatedUIEvent(int lastId) {
        this(lastId, null);
    }

    /**
     * An explore page, tag being its list, so that only that list's page takes it.
     */
    public PaginatedUIEvent(int lastId, String tag) {
        this.lastId = lastId;
        this.firstPageEmpty = false;
        this.tag = tag;
    }

    public PaginatedUIEvent(int lastId, int oldestNoteId) {
        this.lastId = lastId;
        // The flag is set only when both ids are 0. For example, (0, 0) gives true, while (0, 57)
        // or (12, 0) give false.
        this.firstPageEmpty = oldestNoteId == 0 && lastId == 0;
        this.tag = null;
    }

    public int getLastId() {
        return lastId;
    }

    public boolean isFirstPageEmpty() {
        return firstPageEmpty;
    }

    public String getTag() {
        return tag;
    }


}
