/*
 * Mirrors a nested reply in which activity holds a comments_object wrapping a comments array and a
 * thanks_object wrapping a thanks array, so comments are read as
 * getNoteActivity().getCommentsObject().getComments(). Any level is null when its key is missing,
 * so callers must check each step.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Comment;
import com.telvibex.java.model.Thank;

import java.util.List;

public class NoteActivityResponse extends BaseApiResponse {

    @SerializedName("activity")
    private NoteActivity noteActivity;

    public NoteActivity getNoteActivity() {
        return noteActivity;
    }

    public void setNoteActivity(NoteActivity noteActivity) {
        this.noteActivity = noteActivity;
    }

    /**
     * NoteActivity and the two classes inside it are non-static inner classes, so code that builds
     * them by hand needs an enclosing instance, as in noteActivity.new CommentsObject().
     */
    public class NoteActivity {

        @SerializedName("comments_object")
        CommentsObject commentsObject;

        @SerializedName("thanks_object")
        ThanksObject thanksObject;

        public CommentsObject getCommentsObject() {
            return commentsObject;
        }

        public void setCommentsObject(CommentsObject commentsObject) {
            this.commentsObject = commentsObject;
        }

        public ThanksObject getThanksObject() {
            return thanksObject;
        }

        public void setThanksObject(ThanksObject thanksObject) {
            this.thanksObject = thanksObject;
        }

        public class ThanksObject {

            @SerializedName("thanks")
            List<Thank> thanks;

            public List<Thank> getThanks() {
                return thanks;
            }

            public void setThanks(List<Thank> thanks) {
                this.thanks = thanks;
            }
        }

        public class CommentsObject {
            @SerializedName("comments")
            List<Comment> comments;

            public List<Comment> getComments() {
                return comments;
            }

            public void setComments(List<Comment> comments) {
                this.comments = comments;
            }
        }
    }


}
