/*
 * Binds one note per row. bindView reads a Note from the cursor through a repository created on
 * first use, caches the row's child views in a ViewHolder kept in the view tag, fills in text,
 * icons and Picasso-loaded images, and wires every control. Tapping the author name or avatar
 * opens that user's gallery, and tapping the image opens NoteActivity at the row's cursor index.
 * The share icon, the thanks button and a long press on the image start ThanksShareActivity for a
 * result, while the three-dot icon builds a dialog. The dialog's item list, and the action behind
 * each index, depend on whether the signed-in user owns the note and, for another user's note,
 * whether it is a favourite.
 */
package com.telvibex.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.createnote.StyleNoteActivity;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.fragment.NoteFragment;
import com.telvibex.java.controller.FavoriteController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ClipboardManager;
import com.telvibex.java.util.NoteImageUtils;
import com.squareup.picasso.Picasso;

public class NotesListAdapter extends NotesAdapter {

    /**
     * currentNotes is kept by the superclass and passed to NoteActivity as the list type when a
     * row image is tapped.
     */
    public NotesListAdapter(Context context, int currentNotes) {
        super(context, currentNotes);
    }

    /**
     * Holds every child view that bindView touches, so a recycled row reuses the lookups made once
     * on its first bind.
     */
    static class ViewHolder {
        TextView textNote;
        TextView authorNote;
        ImageView imageNote;
        ImageView authorAvatar;
        View divider;
        TextView thanksNote;
        TextView timeAgo;
        ImageView multipageIndicator;
        ImageView shareImageView;
        LinearLayout thanksButton;
        ImageView overflowImageView;
        ImageView lockImageView;
        ImageView clockImageView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the single-note row; its child views are looked up and cached by bindView on
        // first bind.
        return LayoutInflater.from(context).inflate(R.layout.item_note, null);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Created on the first bind and kept in the superclass field for every later row.
        if (notesRepository == null) {
            notesRepository = new NotesRepository(context);
        }

        // Final so each listener below captures this row's note; when the view is recycled, its
        // next bind installs new listeners that capture the new note.
        final Note note = notesRepository.getNote(cursor, context);

        // Captured now because the listeners run later, after the shared cursor may have moved on
        // to other rows.
        final int position = cursor.getPosition();

        // Null only for a freshly inflated row, so the lookups below run once per view.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.textNote = ButterKnife.findById(view, R.id.note_title);
            holder.authorNote = ButterKnife.findById(view, R.id.note_author);
            holder.imageNote = ButterKnife.findById(view, R.id.note_image);
            holder.authorAvatar = ButterKnife.findById(view, R.id.author_avatar);
            holder.divider = ButterKnife.findById(view, R.id.item_divider);
            holder.thanksNote = ButterKnife.findById(view, R.id.thanks_text_view);
            holder.multipageIndicator = ButterKnife.findById(view, R.id.multipage_indicator);
            holder.timeAgo = ButterKnife.findById(view, R.id.time_text_view);
            holder.shareImageView = ButterKnife.findById(view, R.id.share_icon);
            holder.thanksButton = ButterKnife.findById(view, R.id.thanks_button);
            holder.overflowImageView = ButterKnife.findById(view, R.id.three_dot_icon);
            holder.lockImageView = ButterKnife.findById(view, R.id.lock_image);
            holder.clockImageView = ButterKnife.findById(view, R.id.clock_image);
            view.setTag(holder);
        }

        // Both branches set visibility, so a recycled row that showed the lock for a private note
        // hides it again for a public one.
        if (note.isPrivate()) {
            holder.lockImageView.setVisibility(View.VISIBLE);
        } else {
            holder.lockImageView.setVisibility(View.GONE);
        }

        // Set the background
        if (note.getCollectionBackground() != null)
            holder.imageNote.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));

        // Load note data
        holder.textNote.setText(note.getTitle());
        // Built from the prefix resource, a space, and then the username.
        holder.authorNote.setText(context.getString(R.string.gallery_item_author_prefix) + " " + note.getUserUsername());
        // The count comes first, then a space and the thanks label, so a note with 5 thanks shows
        // "5 " followed by the label text.
        holder.thanksNote.setText(note.getThanksCount() + " " + context.getString(R.string.gallery_item_thanks));
        holder.timeAgo.setText(note.getStringTime());

        // Load the image note
        Picasso.with(context)
                .load(note.getImageUrl())
                .into(holder.imageNote);

        // Load the avatar
        Picasso.with(context)
                .load(note.getUserAvatarUrl())
                .into(holder.authorAvatar);

        // Toggle the divider
        if (cursor.getPosition() == 0)
            holder.divider.setVisibility(View.GONE);
        else
            holder.divider.setVisibility(View.VISIBLE);

        // Show/hide the multipage indicator
        if (note.getPagesCount() > 1)
            holder.multipageIndicator.setVisibility(View.VISIBLE);
        else
            holder.multipageIndicator.setVisibility(View.GONE);

        // Load author gallery if the author name is pressed
        holder.authorNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The author name and the avatar both open the same gallery, for the note's user
                // id and username.
                Intent intent = GalleryActivity.getCallingIntent(context, note.getUserId(), note.getUserUsername());
                context.startActivity(intent);
            }
        });

        // Load author gallery if the avatar is pressed
        holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = GalleryActivity.getCallingIntent(context, note.getUserId(), note.getUserUsername());
                context.startActivity(intent);
            }
        });

        // Open note if the image is pressed
        holder.imageNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the cursor index captured at bind, so NoteActivity opens on this
                // note within the list of type currentNotes; currentNotes is read from the field
                // at tap time.
                context.startActivity(NoteActivity.getCallingIntent(
                        context,
                        note.getUserId(),
                        note.getFavoriteUserId(),
                        currentNotes,
                        position
                ));
            }
        });

        // Open dialog with CCF (copy, save, favorite) and edit
        holder.overflowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Compares the note's user id with the session user's; getUser() is dereferenced
                // directly, so a signed-in user must be present when the icon is tapped.
                if (note.getUserId() == UserSession.getInstance().getUser().getUserId()) {
                    // Indices 0 to 7 match the entries of R.array.my_note_actions in order, so
                    // reordering that array changes which action each entry runs.
                    builder.setItems(R.array.my_note_actions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which) {
                                case 0:
                                    NoteImageUtils.saveNoteToGallery(context, note);
                                    break;
                                case 1:
                                    // Cases 1 and 2 both open ThanksShareActivity for a freshly
                                    // fetched note and differ only in the boolean passed: false
                                    // here, true in case 2.
                                    Intent thanksIntent =
                                            ThanksShareActivity.getCallingIntent(
                                                    context,
                                                    false,
                                                    NotesController.getInstance().getNote(
                                                            context,
                                                            note.getNoteId(),
                                                            note.getType()
                                                    )
                                            );
                                    context.startActivity(thanksIntent);
                                    break;
                                case 2:
                                    Intent shareIntent =
                                            ThanksShareActivity.getCallingIntent(
                                                    context,
                                                    true,
                                                    NotesController.getInstance().getNote(
                                                            context,
                                                            note.getNoteId(),
                                                            note.getType()
                                                    )
                                            );
                                    context.startActivity(shareIntent);
                                    break;
                                // Cases 3, 4 and 5 each open a different note-editing screen,
                                // passing the same bound Note.
                                case 3:
                                    // Open 'create note' activity
                                    Intent editTextIntent = WriteNoteActivity.getCallingIntent(
                                            context,
                                            note);
                                    context.startActivity(editTextIntent);
                                    break;
                                case 4:
                                    // Open 'create note' activity
                                    Intent styleIntent = StyleNoteActivity.getCallingIntent(
                                            context,
                                            note);
                                    context.startActivity(styleIntent);
                                    break;
                                case 5:
                                    // Open 'create note' activity
                                    Intent settingsIntent = PublishNoteActivity.getCallingIntent(
                                            context,
                                            note);
                                    context.startActivity(settingsIntent);
                                    break;
                                // The delete goes through NotesController with the bound Note.
                                case 6:
                                    // Delete the note
                                    NotesController.getInstance().deleteNote(
                                            context,
                                            note
                                    );
                                    break;
                                // Copies the note's shortened URL through the app's own
                                // ClipboardManager helper, not the Android class of the same name.
                                case 7:
                                    ClipboardManager.copyToClipboard(context,
                                            note.getShortenedUrl());
                                    break;
                            }
                        }
                    });
                } else {
                    // The array is chosen each time the dialog is built, so both arrays must share
                    // the index layout the switch below expects: 0 save, 1 favourite toggle, 2 and
                    // 3 ThanksShareActivity with false and true, 4 copy.
                    int actions = note.isFavorite() ? R.array.others_favorite_note_actions
                            : R.array.others_note_actions;

                    // Show CCF dialog
                    builder.setItems(actions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which) {
                                case 0:
                                    NoteImageUtils.saveNoteToGallery(context, note);
                                    break;
                                case 1:
                                    // Chooses create or destroy from the note's current flag. Each
                                    // callback flips the flag on the captured Note, so reopening
                                    // the dialog on this row lists the other array.
                                    if (!note.isFavorite())
                                        FavoriteController.getInstance().
                                                createFavorite(context, note, new NoteFragment.FavoriteCallback() {
                                                    @Override
                                                    public void makeFavorite() {
                                                        note.setFavorite(true);
                                                    }
                                                });
                                    else
                                        FavoriteController.getInstance().
                                                destroyFavorite(context, note, new NoteFragment.FavoriteCallback() {
                                                    @Override
                                                    public void makeFavorite() {
                                                        note.setFavorite(false);
                                                    }
                                                });

                                    break;
                                case 2:
                                    Intent thanksIntent =
                                            ThanksShareActivity.getCallingIntent(
                                                    context,
                                                    false,
                                                    NotesController.getInstance().getNote(
                                                            context,
                                                            note.getNoteId(),
                                                            note.getType()
                                                    )
                                            );
                                    context.startActivity(thanksIntent);
                                    break;
                                case 3:
                                    Intent shareIntent =
                                            ThanksShareActivity.getCallingIntent(
                                                    context,
                                                    true,
                                                    NotesController.getInstance().getNote(
                                                            context,
                                                            note.getNoteId(),
                                                            note.getType()
                                                    )
                                            );
                                    context.startActivity(shareIntent);
                                    break;
                                case 4:
                                    // Fully qualified because the imported ClipboardManager is the
                                    // app's helper class. This branch copies the image URL, not
                                    // the shortened URL used in the owner menu, under a label
                                    // taken from resources.
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                                            context.getSystemService(Context.CLIPBOARD_SERVICE);

                                    ClipData clip = ClipData.newPlainText(
                                            context.getString(R.string.note_clipboard_message),
                                            note.getImageUrl());

                                    // This is the last case, so leaving out a break has no effect.
                                    clipboard.setPrimaryClip(clip);
                            }
                        }
                    });
                }

                // A new builder is made on every tap, so each dialog reflects the note's owner and
                // favourite state at that moment.
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Show Thanks and Share dialog on long click
        holder.imageNote.setOnLongClickListener(new View.OnLongClickListener() {
            // The cast requires the adapter's Context to be an Activity; any other Context throws
            // ClassCastException. Returning true consumes the long press, so the image tap does
            // not also open NoteActivity. The share icon and thanks button use the same request
            // code, 0.
            @Override
            public boolean onLongClick(View view) {
                // Show rate/share dialog
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                true,
                                NotesController.getInstance().getNote(context, note.getNoteId(),
                                        note.getType())
                        );
                ((Activity) context).startActivityForResult(thanksIntent, 0);
                return true;
            }
        });

        // Show Thanks and Share dialog on share click
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            // Same launch as the image long press, except the boolean passed is false.
            @Override
            public void onClick(View view) {
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                false,
                                NotesController.getInstance().getNote(context, note.getNoteId(),
                                        note.getType())
                        );
                ((Activity) context).startActivityForResult(thanksIntent, 0);
            }
        });

        // Show Thanks and Share dialog on thanks button click
        holder.thanksButton.setOnClickListener(new View.OnClickListener() {
            // Passes true, as the image long press does, and uses the same Activity cast and
            // request code 0.
            @Override
            public void onClick(View view) {
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                true,
                                NotesController.getInstance().getNote(context, note.getNoteId(),
                                        note.getType())
                        );
                ((Activity) context).startActivityForResult(thanksIntent, 0);
            }
        });
    }

    /**
     * Changes the list type passed to NoteActivity. Image taps read the field when tapped, so rows
     * already bound pick up the new value too.
     */
    public void setCurrentNotes(int currentNotes) {
        this.currentNotes = currentNotes;
    }
}
