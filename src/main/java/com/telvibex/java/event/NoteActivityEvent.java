/*
 * Event delivering a note's thanks and comments lists together. Unlike most events here, it has
 * setters, so a receiver can replace either list after the event is built.
 */
package com.telvibex.java.event;

import com.telvibex.java.model.Comment;
import com.telvibex.java.model.Thank;

import java.util.List;

/**
 * note thanks and comments events
 */
public class NoteActivityEvent {

    private List<Thank> thanks;
    private List<Comment> comments;

    /**
     * Thanks come first and comments second; the differing generic types make a swapped call fail
     * to compile.
     */
    public NoteActivityEvent(List<Thank> thanks, List<Comment> comments) {
        this.comments = comments;
        this.thanks = thanks;
    }

    public List<Thank> getThanks() {
        return thanks;
    }

    public void setThanks(List<Thank> thanks) {
        this.thanks = thanks;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
