/*
 * Binds cursor rows to comment items. Each row becomes a Comment, shown with its author's avatar
 * and one styled line of username, body and relative time. A tap opens the commenter's gallery. A
 * long press opens a dialog whose reply and delete choices are reported through the two callbacks
 * given at construction. Deletion goes through NotesController, and the delete callback runs only
 * when the controller calls back. The delete-options list is used when the adapter was built with
 * owner true or when the comment's author is the signed-in user.
 */
package com.telvibex.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.fragment.CommentsListFragment;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.repository.CommentsRepository;
import com.telvibex.java.model.Comment;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.TimeDurationStructure;
import com.squareup.picasso.Picasso;

public class CommentsAdapter extends CursorAdapter {

    private CommentsRepository commentsRepository;
    private boolean owner;
    private CommentsListFragment.ReplyComment replyComment;
    private CommentsListFragment.DeleteComment deleteComment;
    private int noteId;

    /**
     * With owner true, every comment gets the delete-options list, not just the user's own
     * comments. The two callbacks are used only from the long-press dialog.
     */
    public CommentsAdapter(Context context, int noteId, boolean owner,
                           CommentsListFragment.DeleteComment deleteComment, CommentsListFragment.ReplyComment replyComment) {
        super(context, null, false);
        this.noteId = noteId;
        this.deleteComment = deleteComment;
        this.owner = owner;
        this.replyComment = replyComment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_comment_activity, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {

        if (commentsRepository == null) {
            // Built once, on the first bind, and reused for every later row.
            commentsRepository = new CommentsRepository(context);
        }

        final Comment comment = commentsRepository.getComment(cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.userAvatar = ButterKnife.findById(view, R.id.user_avatar);
            viewHolder.commentBody = ButterKnife.findById(view, R.id.body);
            view.setTag(viewHolder);
        }

        Picasso.with(context).load(comment.getUserAvatarUrl()).into(viewHolder.userAvatar);
        // Formatted with the context's resources, so the span offsets below use the length of the
        // localized string.
        String commentTime = TimeDurationStructure.getTime(comment.getCreatedAt(), context.getResources());


        String name = comment.getUserUsername();
        // The parts are joined with single spaces, and the span offsets below rely on that.
        String summary = name + " " + comment.getBody() + " " + commentTime;

        SpannableStringBuilder str = new SpannableStringBuilder(summary);
        StyleSpan boldStyleSpanName = new StyleSpan(Typeface.BOLD);
        ForegroundColorSpan color = new ForegroundColorSpan(context.getResources().getColor(R.color.note_activity_text));
        RelativeSizeSpan relSize = new RelativeSizeSpan(0.9f);
        ForegroundColorSpan color2 = new ForegroundColorSpan(context.getResources().getColor(R.color.note_activity_time));
        StyleSpan boldStyleSpanTime = new StyleSpan(Typeface.BOLD);


        // The spans are computed from lengths. For name "ann", body "hi" and time "2h", the
        // summary "ann hi 2h" has length 9. The name is bold over 0..3, the body colour covers
        // 3..7 (" hi ", spaces included), and the time gets the smaller size, its own colour and
        // bold over 7..9.
        str.setSpan(color, name.length(), summary.length() - commentTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(boldStyleSpanName, 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(relSize, summary.length() - commentTime.length(), summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(color2, summary.length() - commentTime.length(), summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(boldStyleSpanTime, summary.length() - commentTime.length(), summary.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        viewHolder.commentBody.setText(str);

        // Both listeners are set again on each bind and capture this row's comment, so a recycled
        // view acts on the comment it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(GalleryActivity.getCallingIntent(
                        context,
                        comment.getUserId(),
                        comment.getUserUsername()
                ));
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                boolean validCommentOwner = false;

                // Compares the comment's author id with the session user's id, so the session must
                // hold a user whenever a long press happens.
                if (owner || (comment.getUserId() == UserSession.getInstance().getUser().getUserId())) {
                    validCommentOwner = true;
                }

                builder.setItems(validCommentOwner ? R.array.comment_delete_options : R.array.comment_options,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 always means reply and index 1 means delete, so both
                                // option arrays must list their entries in that order.
                                switch (which) {
                                    case 0:
                                        replyComment.replyComment(comment.getUserUsername());
                                        break;
                                    case 1:
                                        // The row is not removed here. The fragment's
                                        // deleteComment runs only when the controller reports
                                        // completion, and it ignores the ids passed back.
                                        NotesController.getInstance().deleteComment(context,
                                                comment.getNoteId(),
                                                comment.getCommentId(),
                                                new NotesController.DeleteCommentCallback() {
                                                    @Override
                                                    public void deleteComment(int noteID, int commentId) {
                                                        deleteComment.deleteComment();
                                                    }
                                                });
                                        break;
                                }
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();

                // Returning true consumes the long press, so the tap listener does not fire as
                // well.
                return true;
            }
        });
    }

    static class ViewHolder{
        ImageView userAvatar;
        TextView commentBody;
    }
}
