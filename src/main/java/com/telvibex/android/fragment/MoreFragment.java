/*
 * The note travels serialized in the arguments and is read back in onCreate; every click handler
 * works on that note object. The favourite row's label follows the note's flag. toggleFavorite
 * asks FavoriteController for the opposite state and relies on its callback to flip the flag and
 * relabel the row.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvibex.R;
import com.telvibex.java.controller.FavoriteController;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ClipboardManager;
import com.telvibex.java.util.NoteImageUtils;

/**
 * "More" page of the thanks and share pager: the note's other actions, as the note screen's menu
 * offers them. Save the image, copy the short link, and for someone else's note add it to or
 * remove it from the favourites.
 */
public class MoreFragment extends BaseFragment {

    private Note note;

    private TextView favoriteTextView;

    public static MoreFragment newInstance(Note note) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        // The note is stored under the key "note", the same key onCreate reads back; the arguments
        // outlive a recreation of the fragment, where fields would not.
        args.putSerializable("note", note);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        note = (Note) getArguments().getSerializable("note");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.more_save_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoteImageUtils.saveNoteToGallery(getActivity(), note);
            }
        });
        view.findViewById(R.id.more_copy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager.copyToClipboard(getActivity(), note.getShortenedUrl());
            }
        });

        favoriteTextView = (TextView) view.findViewById(R.id.more_favorite);
        // As in the note menu, favourites are for signed-in users and others' notes only.
        if (UserSession.getInstance().isSessionActive() && note.getUserId() != UserSession.getInstance().getUser().getUserId()) {
            showFavorite();
            favoriteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFavorite();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the row takes no space.
            favoriteTextView.setVisibility(View.GONE);
        }
    }

    private void showFavorite() {
        // note_action_9_reverse is shown for a favourite note, so the label names the action the
        // next tap performs.
        favoriteTextView.setText(note.isFavorite() ? R.string.note_action_9_reverse : R.string.note_action_9);
    }

    /**
     * The label and the local flag change only when the server confirms.
     */
    private void toggleFavorite() {
        // This is captured as final so the callback applies the state asked for at tap time. For
        // example, a note that is not a favourite gives true and calls createFavorite; on success
        // the flag becomes true and the label switches to the reverse action.
        final boolean favorite = !note.isFavorite();
        NoteFragment.FavoriteCallback callback = new NoteFragment.FavoriteCallback() {
            @Override
            public void makeFavorite() {
                note.setFavorite(favorite);
                if (favoriteTextView != null) {
                    showFavorite();
                }
            }
        };
        if (favorite) {
            FavoriteController.getInstance().createFavorite(getActivity(), note, callback);
        } else {
            FavoriteController.getInstance().destroyFavorite(getActivity(), note, callback);
        }
    }
}
