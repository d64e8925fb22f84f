/*
 * Reads the comments array into a list of Comment objects; the setter lets code replace that list
 * after parsing.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Comment;

import java.util.List;

public class CommentsResponse extends BaseApiResponse {

    @SerializedName("comments")
    List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }
}
