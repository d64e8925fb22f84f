/*
 * Binds a list of Note objects into the cells of a staggered grid RecyclerView. onCreateViewHolder
 * inflates a cell, ItemViewHolder looks up its child views once, and onBindViewHolder fills them
 * from the note at the given position and attaches click listeners. Taps that open a profile,
 * share, thank or open a store URL first check UserSession, and show the registration dialog when
 * no session is active. Image taps and thanks taps go to the two delegate interfaces passed to the
 * constructor, and the context is held weakly and read again on each bind and click.
 */
package com.telvibex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.fragment.AskRegistrationDialogFragment;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.picasso.RoundedTransformation;
import com.telvibex.java.session.UserSession;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter for notes shown in a staggered grid
 */

public class NotesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Used as the fragment tag when the registration dialog is shown.
   */
  private static final String TAG = NotesRecyclerAdapter.class.getSimpleName();
  /**
   * The adapter keeps the caller's list reference rather than its own copy, so the list is read by
   * position at bind time and sized in getItemCount.
   */
  public List<Note> notes;
  /**
   * Each listener calls get() at click time rather than keeping a strong reference to the context.
   */
  public WeakReference<Context> contextWeakReference;
  private Resources res;
  /**
   * The anonymous image listener reads this field when tapped, not when bound, so a later
   * setCurrentNotes changes what already bound cells send.
   */
  private int currentNotes;
  private OnClickImageNoteDelegate imageClickDelegate;
  private OnThanksDelegate thanksDelegate;

  /**
   * Resources are resolved from the context right away, so the context must be non-null here even
   * though it is then held only weakly.
   */
  public NotesRecyclerAdapter(List<Note> notes, Context context, int currentNotes, OnClickImageNoteDelegate imageClickDelegate, OnThanksDelegate thanksDelegate) {
    this.notes = notes;
    this.contextWeakReference = new WeakReference<>(context);
    res = context.getResources();
    this.currentNotes = currentNotes;
    this.imageClickDelegate = imageClickDelegate;
    this.thanksDelegate = thanksDelegate;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder genericViewHolder, final int position) {
    // items never span the full width of the grid
    StaggeredGridLayoutManager.LayoutParams regularChildLayoutParams = (StaggeredGridLayoutManager.LayoutParams) genericViewHolder.itemView.getLayoutParams();
    // The cast above requires the RecyclerView to use a StaggeredGridLayoutManager; with any other
    // layout manager it throws ClassCastException.
    regularChildLayoutParams.setFullSpan(false);
    genericViewHolder.itemView.setLayoutParams(regularChildLayoutParams);

    final Note note = notes.get(position);
    // onCreateViewHolder only creates ItemViewHolder instances, so this cast holds for every view
    // type.
    final ItemViewHolder holder = (ItemViewHolder) genericViewHolder;

    holder.textNote.setText(note.getTitle());
    // Prefers the flat username on the note and falls back to the nested user object only when
    // that field is null.
    holder.authorNote.setText(note.getUserUsername()==null?note.getUser().getUsername():note.getUserUsername());
    holder.thanksNote.setText(String.valueOf(note.getThanksCount()));
    holder.timeAgo.setText(note.getStringTime());
    holder.numCommentsText.setText(String.valueOf(note.getCommentsCount()));
    // Picasso loads asynchronously and delivers the image into the view later.
    Picasso.with(contextWeakReference.get()).load(note.getImageUrl()).into(holder.imageNote);
    // The avatar URL uses the same fallback as the username: the note's own field first, then the
    // nested user.
    Picasso.with(contextWeakReference.get())
      .load(note.getUserAvatarUrl()==null?note.getUser().getAvatarUrl():note.getUserAvatarUrl())
      .transform(new RoundedTransformation(0)).into(holder.authorAvatar);

    // Each visibility pair sets both states, so a recycled cell does not keep the lock, indicator
    // or button from the note it showed before.
    if (note.isPrivate()) {
      holder.lockImageView.setVisibility(View.VISIBLE);
    } else {
      holder.lockImageView.setVisibility(View.GONE);
    }

    if (note.getCollectionBackground() != null) {
      // Color.parseColor throws IllegalArgumentException if the string is not a colour it can
      // parse.
      holder.imageNote.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));
    }

    // A count of 0 or 1 hides the indicator; 2 or more shows it.
    if (note.getPagesCount() > 1) {
      holder.multipageIndicator.setVisibility(View.VISIBLE);
    } else {
      holder.multipageIndicator.setVisibility(View.GONE);
    }

    // The sell flag is an int, and only the exact value 1 shows the gift button; 0, 2 or any other
    // value hides it.
    if (note.isEnableToSell() == 1) {
      holder.giftButton.setVisibility(View.VISIBLE);
    } else {
      holder.giftButton.setVisibility(View.GONE);
    }

    // The name and avatar listeners behave the same: with a session they open the author's
    // gallery, without one they log an analytics event and show the registration dialog.
    holder.authorNote.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (UserSession.getInstance().isSessionActive()) {
            Intent intent = GalleryActivity.getCallingIntent(contextWeakReference.get(), note.getUserId(), note.getUserUsername());
            contextWeakReference.get().startActivity(intent);
          } else {
            FlurryAgent.logEvent("Open Explore tried to access user profile");
            showAccesWarningDialog();
          }
        }
      }
    );

    holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (UserSession.getInstance().isSessionActive()) {
              Intent intent = GalleryActivity.getCallingIntent(contextWeakReference.get(), note.getUserId(), note.getUserUsername());
              contextWeakReference.get().startActivity(intent);
            } else {
              FlurryAgent.logEvent("Open Explore tried to access user profile");
              showAccesWarningDialog();
            }
          }
        }

    );

    // Image taps skip the session check and go straight to the delegate with the bound position
    // and the current currentNotes value.
    holder.imageNote.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          imageClickDelegate.onClickImage(position, note, currentNotes);
        }
      }
    );

    holder.shareImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (UserSession.getInstance().isSessionActive()) {
            // The note passed on is fetched again through NotesController by id and type rather
            // than the bound Note instance; the cast requires the context to be an Activity, and
            // the result returns with request code 0.
            Intent thanksIntent = ThanksShareActivity.getCallingIntent(contextWeakReference.get(), false, NotesController.getInstance().getNote(contextWeakReference.get(), note.getNoteId(), note.getType()));
            ((Activity) contextWeakReference.get())
              .startActivityForResult(thanksIntent, 0);
          } else {
            FlurryAgent.logEvent("Open Explore tried to share note");
            showAccesWarningDialog();
          }
        }
      }

    );

    holder.thanksNote.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (UserSession.getInstance().isSessionActive()) {
          // The delegate receives the note fetched again by id and type; this branch logs no
          // analytics event when there is no session.
          thanksDelegate.onThanksNote(true, NotesController.getInstance().getNote(contextWeakReference.get(), note.getNoteId(), note.getType()));
        } else {
          showAccesWarningDialog();
        }
      }
    });

    holder.giftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (UserSession.getInstance().isSessionActive()) {
          // The store template is treated as a URL; TextUtils.isEmpty covers both null and "", and
          // in either case the tap does nothing.
          String url = note.getStoreTemplate();

          if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            contextWeakReference.get().startActivity(intent);
          }
        } else {
          showAccesWarningDialog();
        }
      }
    });

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflating with attachToRoot false resolves layout params against the parent while leaving
    // the actual attaching to RecyclerView.
    View itemView = LayoutInflater.
      from(parent.getContext()).
      inflate(R.layout.item_recycler_note, parent, false);

    return new NotesRecyclerAdapter.ItemViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    return notes.size();
  }

  /**
   * No rebind is needed after this call, because bound image listeners read the field when tapped.
   */
  public void setCurrentNotes(int currentNotes) {
    this.currentNotes = currentNotes;
  }

  /**
   * Requires the context to be a FragmentActivity; the dialog is shown with TAG through its
   * support fragment manager.
   */
  private void showAccesWarningDialog() {
    AskRegistrationDialogFragment askRegistrationDialog = new AskRegistrationDialogFragment();

    FragmentManager manager = ((FragmentActivity) contextWeakReference.get()).getSupportFragmentManager();
    askRegistrationDialog.show(manager, TAG);
  }

  /**
   * Child views are found once per inflated cell and reused by every later bind of that cell.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView textNote;
    TextView authorNote;
    ImageView imageNote;
    ImageView authorAvatar;
    TextView thanksNote;
    ImageView multipageIndicator;
    TextView timeAgo;
    ImageView shareImageView;
    ImageView lockImageView;
    ImageView clockImageView;
    TextView numCommentsText;
    ImageView commentsImage;
    ImageButton giftButton;

    public ItemViewHolder(View itemView) {
      super(itemView);
      textNote = ButterKnife.findById(itemView, R.id.note_title);
      authorNote = ButterKnife.findById(itemView, R.id.note_author);
      imageNote = ButterKnife.findById(itemView, R.id.note_image);
      authorAvatar = ButterKnife.findById(itemView, R.id.author_avatar);
      thanksNote = ButterKnife.findById(itemView, R.id.thanks_text_view);
      multipageIndicator = ButterKnife.findById(itemView, R.id.multipage_indicator);
      timeAgo = ButterKnife.findById(itemView, R.id.time_text_view);
      shareImageView = ButterKnife.findById(itemView, R.id.share_icon);
      lockImageView = ButterKnife.findById(itemView, R.id.lock_image);
      clockImageView = ButterKnife.findById(itemView, R.id.clock_image);
      numCommentsText = ButterKnife.findById(itemView, R.id.comment_text_view);
      commentsImage = ButterKnife.findById(itemView, R.id.comment_image_view);
      giftButton = ButterKnife.findById(itemView, R.id.cart_button);
    }

  }

  /**
   * Receives the tapped note, the position captured when the cell was bound, and the currentNotes
   * value at click time.
   */
  public interface OnClickImageNoteDelegate {

    /**
     * position is the adapter position that was captured at bind time.
     */
    void onClickImage(int position, Note note, int currentNotes);

  }

  public interface OnThanksDelegate {

    /**
     * This adapter only ever passes true for thanks.
     */
    void onThanksNote(boolean thanks, Note note);

  }
}
