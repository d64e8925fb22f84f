/*
 * Lays notes out three per row. getCount reports rows rather than notes, and bindView moves the
 * shared cursor to the first note of its row, then steps it forward up to two more times to fill
 * the left, centre and right image slots. Each slot gets its collection background colour, a
 * Picasso-loaded image, a tap that opens NoteActivity at the note's cursor index, and a long press
 * that opens ThanksShareActivity. When the cursor runs out partway through a row, the slots still
 * unfilled are cleared. The repository and currentNotes fields come from the NotesAdapter
 * superclass.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvibex.R;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.database.repository.NotesRepository;
import com.telvibex.java.model.Note;
import com.squareup.picasso.Picasso;

/**
 * Adapter showing notes in rows of three images.
 */
public class NotesGridAdapter extends NotesAdapter {

    /**
     * currentNotes is kept by the superclass and later sent as the "notesType" extra whenever a
     * slot in this grid is tapped.
     */
    public NotesGridAdapter(Context context, int currentNotes) {
        super(context, currentNotes);
    }

    /**
     * Caches the three slot views in the row view's tag, so a recycled row skips the findViewById
     * lookups in bindView.
     */
    static class ViewHolder {
        ImageView imageLeftNote;
        ImageView imageCenterNote;
        ImageView imageRightNote;
    }

    @Override
    public int getCount() {
        // Rounds up so a final partial row is still shown: 7 notes give ceil(7 / 3.0) = 3 rows, 6
        // give 2, and 0 give 0. Dividing by 3.0 keeps the division in floating point; integer 7 /
        // 3 would give 2 and drop note 6.
        return (int) Math.ceil(super.getCount() / 3.0);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the three-slot row layout; the slot views are looked up and cached by bindView
        // on first bind, not here.
        return LayoutInflater.from(context).inflate(R.layout.item_grid_notes, null);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Defers entirely to the superclass; the mapping from rows to notes lives in getCount and
        // bindView.
        return super.getView(position, convertView, parent);
    }

    /**
     * Treats the incoming cursor position as the row index and multiplies it by 3 to reach the
     * row's first note, so row 2 starts at note 6 and then reads notes 7 and 8. Because the cursor
     * is advanced with moveToNext between slots, every value a listener needs, including the
     * cursor position, is copied into a final local before the cursor moves on.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // Each row shows three consecutive notes
        cursor.moveToPosition(cursor.getPosition() * 3);

        // Created on the first bind and kept in the superclass field for every later row.
        if (notesRepository == null) {
            notesRepository = new NotesRepository(context);
        }

        // A null tag means a freshly inflated view; a recycled view already carries its holder.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.imageLeftNote =  (ImageView) view.findViewById(R.id.note_left_image);
            holder.imageCenterNote = (ImageView) view.findViewById(R.id.note_center_image);
            holder.imageRightNote = (ImageView) view.findViewById(R.id.note_right_image);
            view.setTag(holder);
        }

        // 1st image
        Note note = notesRepository.getNote(cursor, context);

        // Set only when the note has a collection background. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so the value must be a colour
        // string such as "#RRGGBB".
        if (note.getCollectionBackground() != null)
            holder.imageLeftNote.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));

        // Load the 1st image
        Picasso.with(context)
                .load(note.getImageUrl())
                .into(holder.imageLeftNote);

        // Copied into finals because the anonymous listeners can capture only effectively final
        // locals, and note is reassigned for the next slot. positionLeft is the note's index in
        // the whole cursor (3 × row), not the row index.
        final Note finalNoteLeft = note;
        final int positionLeft = cursor.getPosition();

        // currentNotes is read from the adapter field when the slot is tapped, not when it is
        // bound, so a later setCurrentNotes call changes what rows already on screen send.
        holder.imageLeftNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("userId", finalNoteLeft.getUserId());
                intent.putExtra("favoriteUserId", finalNoteLeft.getFavoriteUserId());
                intent.putExtra("notesType", currentNotes);
                intent.putExtra("position", positionLeft);
                context.startActivity(intent);
            }
        });

        // Show Thanks and Share dialog on long click
        holder.imageLeftNote.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true marks the long press as consumed, so the tap listener does not fire
            // as well. The note is fetched again through NotesController by id and type at press
            // time rather than reusing the bound Note.
            @Override
            public boolean onLongClick(View view) {
                // Show rate/share dialog
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                true,
                                NotesController.getInstance().getNote(context, finalNoteLeft.getNoteId(),
                                        finalNoteLeft.getType())
                        );
                context.startActivity(thanksIntent);
                return true;
            }
        });

        // With one note left, the centre and right slots are cleared to transparent so a recycled
        // row does not keep earlier images, image loads or taps. For example, with 7 notes, row 2
        // holds only note 6.
        if (!cursor.moveToNext()) {
            Picasso.with(context).cancelRequest(holder.imageCenterNote);
            Picasso.with(context).cancelRequest(holder.imageRightNote);
            holder.imageCenterNote.setImageResource(android.R.color.transparent);
            holder.imageRightNote.setImageResource(android.R.color.transparent);
            holder.imageCenterNote.setOnClickListener(null);
            holder.imageRightNote.setOnClickListener(null);
            holder.imageCenterNote.setOnLongClickListener(null);
            holder.imageRightNote.setOnLongClickListener(null);
            // Ends the bind here: moveToNext returned false, so the cursor has nothing left to
            // read for this row.
            return;
        }

        // 2nd image
        note = notesRepository.getNote(cursor, context);

        if (note.getCollectionBackground() != null)
            holder.imageCenterNote.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));

        // Load the 2nd image
        Picasso.with(context)
                .load(note.getImageUrl())
                .into(holder.imageCenterNote);

        final Note finalNoteCenter = note;
        // Read after the first moveToNext, so it equals 3 × row + 1, which is 7 for row 2.
        final int positionCenter = cursor.getPosition();

        holder.imageCenterNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("userId", finalNoteCenter.getUserId());
                intent.putExtra("favoriteUserId", finalNoteCenter.getFavoriteUserId());
                intent.putExtra("notesType", currentNotes);
                intent.putExtra("position", positionCenter);
                context.startActivity(intent);
            }
        });

        // Show Thanks and Share dialog on long click
        holder.imageCenterNote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Show rate/share dialog
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                true,
                                NotesController.getInstance().getNote(context, finalNoteCenter.getNoteId(),
                                        finalNoteCenter.getType())
                        );
                context.startActivity(thanksIntent);
                return true;
            }
        });

        // Second end check: with 8 notes, row 2 holds notes 6 and 7, so only the right slot is
        // cleared and the centre slot keeps the listeners just set.
        if (!cursor.moveToNext()) {
            Picasso.with(context).cancelRequest(holder.imageRightNote);
            holder.imageRightNote.setImageResource(android.R.color.transparent);
            holder.imageRightNote.setOnClickListener(null);
            holder.imageRightNote.setOnLongClickListener(null);
            return;
        }

        // 3rd image
        note = notesRepository.getNote(cursor, context);

        if (note.getCollectionBackground() != null)
            holder.imageRightNote.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));

        // Load the 3rd image
        Picasso.with(context)
                .load(note.getImageUrl())
                .into(holder.imageRightNote);

        final Note finalNoteRight = note;
        // Equals 3 × row + 2, which is 8 for row 2; only a full row reaches this point.
        final int positionRight = cursor.getPosition();

        holder.imageRightNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NoteActivity.class);
                intent.putExtra("userId", finalNoteRight.getUserId());
                intent.putExtra("favoriteUserId", finalNoteRight.getFavoriteUserId());
                intent.putExtra("notesType", currentNotes);
                intent.putExtra("position", positionRight);
                context.startActivity(intent);
            }
        });

        // Show Thanks and Share dialog on long click
        holder.imageRightNote.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Show rate/share dialog
                Intent thanksIntent =
                        ThanksShareActivity.getCallingIntent(
                                context,
                                true,
                                NotesController.getInstance().getNote(context, finalNoteRight.getNoteId(),
                                        finalNoteRight.getType())
                        );
                context.startActivity(thanksIntent);
                return true;
            }
        });
    }

    /**
     * Changes the list type sent as "notesType". Because the tap listeners read the field when
     * tapped, the new value applies to rows already bound as well as to later binds.
     */
    public void setCurrentNotes(int currentNotes) {
        this.currentNotes = currentNotes;
    }
}
