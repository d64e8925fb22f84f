/*
 * Lists the comments of one note and lets the user post new comments or reply to others.
 * newInstance passes the note id and an ownership flag as arguments. onCreate asks NotesController
 * for the first page, getCursorLoader supplies a CommentsCursorLoader for the same note, and each
 * PaginatedUIEvent redraws the list. Sending, and the adapter's delete callback, both reset
 * pagination, refetch the comments and report the change to the host CommentsListActivity; the
 * reply callback only prefills the comment field.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.activity.CommentsListActivity;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.adapter.CommentsAdapter;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.loader.CommentsCursorLoader;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.model.Comment;

public class CommentsListFragment extends TelvibexListFragment {

    private static final String TAG = CommentsListFragment.class.getSimpleName();

    @InjectView(R.id.new_comment_edit_text)
    public EditText newCommentEditText;

    /**
     * Both fields are read from the arguments in onCreate. noteId picks the comments to fetch and
     * load, and owner is passed on to CommentsAdapter.
     */
    private int noteId;
    private boolean owner;
    private CommentsAdapter commentsAdapter;

    public static CommentsListFragment newInstance(int noteId, boolean owner) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putInt("noteId", noteId);
        args.putBoolean("owner", owner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noteId = getArguments().getInt("noteId");
        owner = getArguments().getBoolean("owner");

        setHasOptionsMenu(true);

        // Runs before any scroll listener exists, so updateList requests with lastId 0.
        updateList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_note, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go_to_create_note:
                // Starts the note editor without a user-session check.
                startActivity(WriteNoteActivity.getCallingIntent(getActivity()));
                break;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this fragment's own layout and injects newCommentEditText together with the
        // send icon's click listener.
        View rootView = inflater.inflate(R.layout.fragment_comments_list, container, false);
        ButterKnife.inject(this, rootView);

        return rootView;
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new CommentsCursorLoader(getActivity(), noteId);
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        super.onEvent(event);
        updateUI();
    }

    @Override
    protected void updateList() {
        // A lastId of 0 requests from the start; otherwise paging continues after the last id the
        // scroll listener has loaded.
        int lastId = loadMoreScrollListener == null ? 0 : loadMoreScrollListener.getLastIdLoaded();
        NotesController.getInstance().getNoteComments(getActivity(), noteId, lastId);
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        // The adapter gets the note id, the owner flag and two callbacks: one for deleting a
        // comment and one for replying.
        commentsAdapter = new CommentsAdapter(getActivity(), noteId, owner,
                new DeleteComment() {
                    @Override
                    public void deleteComment() {
                        // Pagination is reset so that the refetch after a delete begins again at
                        // lastId 0.
                        if (loadMoreScrollListener != null)
                            loadMoreScrollListener.resetLastIdLoaded();
                        // The host may already be gone when the callback fires, and the cast
                        // expects a CommentsListActivity.
                        if (getActivity() != null)
                            ((CommentsListActivity) getActivity()).removeComment();
                        updateList();
                    }
                },
                new ReplyComment() {
                    @Override
                    public void replyComment(String username) {
                        // Replaces any typed text with a mention; replying to user42 leaves
                        // "@user42" in the field.
                        newCommentEditText.setText("@" + username);
                    }
                });
        return commentsAdapter;
    }

    @OnClick(R.id.send_icon)
    void newComment() {
        // Empty text does nothing, while text made only of spaces is still sent.
        if (!newCommentEditText.getText().toString().isEmpty()) {
            String newComment = newCommentEditText.getText().toString();
            // The refresh spinner is shown and the field is cleared before the server answers.
            pullToRefreshLayout.setRefreshing(true);
            newCommentEditText.setText("");
            NotesController.getInstance().doComment(getActivity(), noteId, newComment,
                    new NotesController.CommentCallback() {
                        @Override
                        public void addComment(Comment comment) {
                            // Once the new comment is stored, the list is refetched from lastId 0
                            // so the comment appears, and the activity is told.
                            if (loadMoreScrollListener != null)
                                loadMoreScrollListener.resetLastIdLoaded();
                            updateList();
                            if (getActivity() != null)
                                ((CommentsListActivity) getActivity()).addComment();
                        }
                    });
        }
    }

    public interface DeleteComment {
        public void deleteComment();
    }

    public interface ReplyComment {
        public void replyComment(String username);
    }
}
