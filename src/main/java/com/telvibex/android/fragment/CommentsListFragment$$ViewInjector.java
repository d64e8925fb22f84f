/*
 * Binds the comment field of a CommentsListFragment and wires its send icon to the fragment's
 * newComment method. A missing view of either id throws IllegalStateException. reset clears only
 * the text field, because the click listener is not kept in a field.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.telvibex.R;

public class CommentsListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CommentsListFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.new_comment_edit_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296334' for field 'newCommentEditText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.newCommentEditText = (EditText) view;

        view = finder.findById(source, R.id.send_icon);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296335' for method 'newComment' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The listener keeps a reference to target, so each click on the send icon calls
        // newComment on this fragment.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View p0) {
                        target.newComment();
                    }
                }
        );
    }

    public static void reset(CommentsListFragment target) {
        target.newCommentEditText = null;
    }
}
