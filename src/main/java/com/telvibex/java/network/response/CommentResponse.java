/*
 * The Gson-filled answer to posting a comment, carrying the comment the server created.
 */
package com.telvibex.java.network.response;

import com.google.gson.annotations.SerializedName;
import com.telvibex.java.model.Comment;

public class CommentResponse extends BaseApiResponse {

    @SerializedName("comment")
    private Comment comment;

    public Comment getComment() {
        return comment;
    }
}
