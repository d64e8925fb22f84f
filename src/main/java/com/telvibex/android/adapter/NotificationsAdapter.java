/*
 * Fills notification list rows from a database cursor. For each row, bindView reads a Notification
 * through NotificationsRepository, loads its entries through EntriesRepository, and fills a
 * ViewHolder cached in the view's tag. The notification type picks the row form: "follower" shows
 * a follow toggle and opens the user's gallery, while "thank" and any other type show the note
 * image and open SingleNoteActivity. FollowClickListener changes the button image at once, calls
 * UsersController, and on success stores the new state, installs a listener for the opposite
 * direction and posts SetNewFollowerEvent; on error it restores the image. LinkSpan and
 * NonLinkSpan style the two tappable parts of the row text.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.SingleNoteActivity;
import com.telvibex.java.controller.ActivityController;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.repository.EntriesRepository;
import com.telvibex.java.database.repository.NotificationsRepository;
import com.telvibex.java.event.SetNewFollowerEvent;
import com.telvibex.java.model.Entry;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Notification;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Cursor adapter for lv of notifications
 */

public class NotificationsAdapter extends CursorAdapter {

  /**
   * Both repositories are created lazily from the context of the first bind, then reused for every
   * later row.
   */
  private EntriesRepository entriesRepository;
  private NotificationsRepository notificationsRepository;

  public NotificationsAdapter(Context context) {
    // Starts with no cursor and the auto-requery flag false, so rows appear only once the caller
    // supplies a cursor.
    super(context, null, false);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    // Inflating with a null parent means layout params on the item's root are not resolved against
    // the list.
    return LayoutInflater.from(context).inflate(R.layout.item_notification, null);
  }

  @Override
  public void bindView(View view, final Context context, final Cursor cursor) {
    if (notificationsRepository == null) {
      notificationsRepository = new NotificationsRepository(context);
    }
    if (entriesRepository == null) {
      entriesRepository = new EntriesRepository(context);
    }
    // CursorAdapter moves the cursor to the row's position before bindView, so this reads that
    // row's notification.
    Notification notification = notificationsRepository.getNotifications(cursor);
    List<Entry> entries = entriesRepository.getEntries(notification.getEntriesIds());


    // Views are looked up only when the tag is empty, that is once per inflated row; recycled rows
    // reuse the cached holder.
    ViewHolder holder = (ViewHolder) view.getTag();

    if (holder == null) {
      holder = new ViewHolder();
      holder.userAvatar = ButterKnife.findById(view, R.id.user_avatar);
      holder.userUsername = ButterKnife.findById(view, R.id.user_username);
      holder.notificationImage = ButterKnife.findById(view, R.id.notification_image);
      holder.followButton = ButterKnife.findById(view, R.id.follow_button);
      holder.timeAgo = ButterKnife.findById(view, R.id.time_ago);
      view.setTag(holder);
    }

    // Only notifications with exactly one entry fill the row. With any other count, the row is
    // emptied of what it showed before.
    if (entries.size() == 1) {
      final Entry entry = entries.get(0);
      // Records which entry the row shows; FollowClickListener compares against it after its
      // network call to detect that the row was recycled.
      holder.entry = entry;
      Picasso.with(context).load(entry.getUserAvatarUrl()).into(holder.userAvatar);
      holder.userUsername.setText(entry.getUserUsername());
      holder.timeAgo.setText(entry.getStringTimeAgo());

      // This span is shared by the three text forms below and always covers the username at the
      // start of the text.
      LinkSpan clickableSpan = new LinkSpan() {
        @Override
        public void onClick(View widget) {
          Intent intent = GalleryActivity.getCallingIntent(context, entry.getUserId(), entry.getUserUsername());
          context.startActivity(intent);
        }
      };

      if ("follower".equals(notification.getType())) {
        // Example: username "abc" makes the LinkSpan cover [0,3) and the NonLinkSpan cover
        // [3,end), so the space and following text form the second tappable part.
        SpannableString spannableString = new SpannableString(entry.getUserUsername() + " " + context.getString(R.string.notifications_following));
        spannableString.setSpan(clickableSpan, 0, entry.getUserUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new NonLinkSpan() {
          @Override
          public void onClick(View widget) {
            Intent intent = GalleryActivity.getCallingIntent(context, entry.getUserId(), entry.getUserUsername());
            context.startActivity(intent);
          }
        }, entry.getUserUsername().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.userUsername.setText(spannableString);
        // Without LinkMovementMethod the TextView does not deliver taps to its ClickableSpans.
        holder.userUsername.setMovementMethod(LinkMovementMethod.getInstance());

        holder.followButton.setVisibility(View.VISIBLE);
        holder.notificationImage.setVisibility(View.GONE);

        // The button reflects the stored state: a followed user shows the following image and the
        // tap unfollows (false); otherwise it shows follow and the tap follows (true).
        if (entry.isUserFollowing()) {
          holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_following));
          holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, entry, holder, false));
        } else {
          holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_follow));
          holder.followButton.setOnClickListener(new FollowClickListener(cursor, context, entry, holder, true));
        }

        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = GalleryActivity.getCallingIntent(context, entry.getUserId(), entry.getUserUsername());
            context.startActivity(intent);
          }
        });
      } else {
        // Non-follower rows swap the follow button for the note's image.
        holder.followButton.setVisibility(View.GONE);
        holder.notificationImage.setVisibility(View.VISIBLE);
        Picasso.with(context).load(entry.getNoteImageUrl()).into(holder.notificationImage);
        if ("thank".equals(notification.getType())) {
          // Note.getThankStringFromType turns the entry's kind into a label appended after the
          // thank text.
          String thankType = Note.getThankStringFromType(context.getResources(), entry.getKind());

          SpannableString spannableString = new SpannableString(entry.getUserUsername() + " " + context.getString(R.string.notifications_thank) + " " + thankType);
          spannableString.setSpan(clickableSpan, 0, entry.getUserUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new NonLinkSpan() {
            @Override
            public void onClick(View widget) {
              // Opens the note by the signed-in user's id and the entry's note id, so a user must
              // be present in the session.
              Intent intent = SingleNoteActivity.getCallingIntent(context, UserSession.getInstance().getUser().getUserId(), entry.getNoteId());
              context.startActivity(intent);
            }
          }, entry.getUserUsername().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.userUsername.setText(spannableString);
          holder.userUsername.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
          // Any type other than "follower" and "thank" gets the comment wording.
          SpannableString spannableString = new SpannableString(entry.getUserUsername() + " " + context.getString(R.string.notifications_comment));
          spannableString.setSpan(clickableSpan, 0, entry.getUserUsername().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(new NonLinkSpan() {
            @Override
            public void onClick(View widget) {
              Intent intent = SingleNoteActivity.getCallingIntent(context, UserSession.getInstance().getUser().getUserId(), entry.getNoteId());
              context.startActivity(intent);
            }
          }, entry.getUserUsername().length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          holder.userUsername.setText(spannableString);
          holder.userUsername.setMovementMethod(LinkMovementMethod.getInstance());

        }
        holder.notificationImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = SingleNoteActivity.getCallingIntent(context, UserSession.getInstance().getUser().getUserId(), entry.getNoteId());
            context.startActivity(intent);
          }
        });
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = SingleNoteActivity.getCallingIntent(context, UserSession.getInstance().getUser().getUserId(), entry.getNoteId());
            context.startActivity(intent);
          }
        });
      }

      // The avatar opens the entry author's gallery for every notification type.
      holder.userAvatar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = GalleryActivity.getCallingIntent(context, entry.getUserId(), entry.getUserUsername());
          context.startActivity(intent);
        }
      });
    } else {
      // Clearing holder.entry stops a pending follow callback for the old entry from rebinding
      // this row's button, and cancelling Picasso keeps late image loads from landing here.
      holder.entry = null;
      Picasso.with(context).cancelRequest(holder.userAvatar);
      Picasso.with(context).cancelRequest(holder.notificationImage);
      holder.userAvatar.setImageDrawable(null);
      holder.notificationImage.setImageDrawable(null);
      holder.userUsername.setText(null);
      holder.timeAgo.setText(null);
      holder.followButton.setVisibility(View.GONE);
      holder.userAvatar.setOnClickListener(null);
      holder.notificationImage.setOnClickListener(null);
      view.setOnClickListener(null);
    }

  }

  /**
   * Besides the cached views, it holds the entry currently shown, or null when the row was
   * cleared.
   */
  static class ViewHolder {

    Entry entry;
    ImageView userAvatar;
    TextView userUsername;
    ImageView notificationImage;
    ImageView followButton;
    TextView timeAgo;
  }

  /**
   * Each instance handles one direction; a successful call installs a new instance with the
   * opposite direction, so the next tap reverses it.
   */
  private class FollowClickListener implements View.OnClickListener {

    /**
     * True sends a follow request, false an unfollow.
     */
    private final boolean follow;
    /**
     * Only passed on to the replacement listener created after a success.
     */
    private final Cursor cursor;
    private final Context context;
    private final Entry entry;
    private final ViewHolder holder;

    public FollowClickListener(Cursor cursor, Context context, Entry entry, ViewHolder holder, boolean follow) {
      this.cursor = cursor;
      this.context = context;
      this.entry = entry;
      this.holder = holder;
      this.follow = follow;
    }

    @Override
    public void onClick(View v) {
      if (follow) {
        // The image switches before the request completes; onError switches it back.
        holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_following));
        UsersController.getInstance().follow(context, entry.getUserId(), entry.getUserUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
          @Override
          public void onSuccess(BaseApiResponse response) {
            // Stores the new following state on the entry so that later binds show the matching
            // image and direction.
            ActivityController.getInstance().updateEntryFollowingState(FollowClickListener.this.context, entry, true);
            // only rebind the listener if the row still shows the entry it was bound with
            if (holder.entry == entry) {
              holder.followButton.setOnClickListener(new FollowClickListener(cursor, FollowClickListener.this.context, entry, holder, !FollowClickListener.this.follow));
            }
            // Posted after every successful follow or unfollow so that EventBus subscribers can
            // react.
            EventBus.getDefault().post(new SetNewFollowerEvent());
          }

          @Override
          public void onError(RetrofitError retrofitError) {
            holder.followButton.setImageDrawable(FollowClickListener.this.context.getResources().getDrawable(R.drawable.notification_follow));
          }
        });
      } else {
        // Mirrors the follow branch with the images and state reversed.
        holder.followButton.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_follow));
        UsersController.getInstance().unfollow(context, entry.getUserId(), entry.getUserUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
          @Override
          public void onSuccess(BaseApiResponse response) {
            ActivityController.getInstance().updateEntryFollowingState(FollowClickListener.this.context, entry, false);
            // Same identity check as in the follow branch: a recycled row keeps its own listener.
            if (holder.entry == entry) {
              holder.followButton.setOnClickListener(new FollowClickListener(cursor, FollowClickListener.this.context, entry, holder, !FollowClickListener.this.follow));
            }
            EventBus.getDefault().post(new SetNewFollowerEvent());
          }

          @Override
          public void onError(RetrofitError retrofitError) {
            // Restores the following image because the unfollow failed.
            holder.followButton.setImageDrawable(FollowClickListener.this.context.getResources().getDrawable(R.drawable.notification_following));
          }
        });
      }
    }
  }

  /**
   * Styles the username: bold and black, with the default link underline removed.
   */
  private static abstract class LinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
      // Typeface.create keeps the current family and adds bold weight.
      ds.setTypeface(Typeface.create(ds.getTypeface(), Typeface.BOLD));
      ds.setColor(Color.BLACK);
    }
  }

  /**
   * Styles the rest of the sentence as plain black text while keeping it tappable, with the
   * default link underline and colour removed.
   */
  private static abstract class NonLinkSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
      super.updateDrawState(ds);
      ds.setUnderlineText(false);
      ds.setColor(Color.BLACK);
    }
  }
}
