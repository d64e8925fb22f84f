/*
 * Binds the views of the note layout to NoteFragment's fields and connects click and long-click
 * handlers to its methods. inject looks up each id through the finder on source. It throws
 * IllegalStateException as soon as one id is missing, then casts the view to the field's type and
 * stores it. Where an id also carries a handler, an anonymous listener passes the event on to a
 * method of the target. reset nulls exactly the fields that inject assigns, and inject must run
 * before the fragment touches any of them.
 */
package com.telvibex.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NoteFragment$$ViewInjector {
  /**
   * One local view is reused for every lookup, and the lookups run in a fixed order. A missing id
   * stops inject partway, so any fields assigned before it stay set and the rest stay as they
   * were. A view of the wrong type under an id fails at the cast with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NoteFragment target, Object source) {
    View view;
    // The pager is both a field and a long-click source. The listener returns whatever
    // longClickThankWebView returns, so that method decides whether the long press is consumed.
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      // The message names both the field and the handler method bound to this id, so a layout that
      // lacks the id shows which binding failed.
      throw new IllegalStateException("Required view with id '2131296287' for field 'viewPager' and method 'longClickThankWebView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.viewPager = (ViewPager) view;
    // The anonymous listener captures the final target, so the view keeps the fragment reachable
    // for as long as the listener stays attached.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.longClickThankWebView();
      }
    });
    // This id and the ones after it that carry no handler only fill a field, and no listener is
    // set on them.
    view = finder.findById(source, R.id.note_scroll);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296365' for field 'noteScrollView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.noteScrollView = (ScrollView) view;
    view = finder.findById(source, R.id.footer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296394' for field 'bottomButtons' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.bottomButtons = (LinearLayout) view;
    // A tap on the avatar calls clickAvatar. The tapped view p0 is ignored, and the same holds for
    // every listener in this method.
    view = finder.findById(source, R.id.author_avatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296366' for field 'authorAvatarImageView' and method 'clickAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.authorAvatarImageView = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickAvatar();
      }
    });
    // The username text is bound to a field and also forwards taps to clickUsername, the same way
    // the avatar does.
    view = finder.findById(source, R.id.author_username);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296367' for field 'authorUsernameTextView' and method 'clickUsername' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.authorUsernameTextView = (TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickUsername();
      }
    });
    view = finder.findById(source, R.id.author_info);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296368' for field 'authorInfoTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.authorInfoTextView = (TextView) view;
    view = finder.findById(source, R.id.private_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296372' for field 'privateLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.privateLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.note_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296373' for field 'noteTitleTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.noteTitleTextView = (TextView) view;
    view = finder.findById(source, R.id.note_tags);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296374' for field 'noteTagsTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.noteTagsTextView = (TextView) view;
    view = finder.findById(source, R.id.stats_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296376' for field 'statsTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.statsTextView = (TextView) view;
    view = finder.findById(source, R.id.time_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296375' for field 'timeTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.timeTextView = (TextView) view;
    view = finder.findById(source, R.id.comment_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296378' for field 'commentsTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.commentsTextView = (TextView) view;
    view = finder.findById(source, R.id.comment_image_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296377' for field 'commentsImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.commentsImageView = (ImageView) view;
    // Only the field is bound here. NoteFragment installs the follow button's click listener
    // itself, through FollowButtonClickListener in showFollowButton and showUnfollowButton.
    view = finder.findById(source, R.id.follow_user_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296369' for field 'followButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.followButton = (LinearLayout) view;
    view = finder.findById(source, R.id.follow_user_button_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296370' for field 'followButtonImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.followButtonImage = (ImageView) view;
    view = finder.findById(source, R.id.follow_user_button_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296371' for field 'followButtonText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.followButtonText = (TextView) view;
    view = finder.findById(source, R.id.thank_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296382' for field 'thankSecionLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thankSecionLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.thank_avatars);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296383' for field 'thankAvatarsLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thankAvatarsLayout = (RelativeLayout) view;
    view = finder.findById(source, R.id.activity_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296391' for field 'activityLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.activityLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.load_more_comments_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296392' for field 'loadMoreCommentsText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.loadMoreCommentsText = (TextView) view;
    view = finder.findById(source, R.id.thank_section_text_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296390' for field 'thankSectionTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thankSectionTextView = (TextView) view;
    view = finder.findById(source, R.id.writing_footer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296393' for field 'newCommentLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.newCommentLayout = (LinearLayout) view;
    // The comment edit text is read and cleared by newComment, and a comment long-press fills it
    // with "@username".
    view = finder.findById(source, R.id.new_comment_edit_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296334' for field 'newCommentEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.newCommentEditText = (EditText) view;
    // From here on, the ids have a handler but no field. The view is still required and is looked
    // up only so the listener can be attached to it.
    view = finder.findById(source, R.id.send_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296335' for method 'newComment' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.newComment();
      }
    });
    // The top share button calls clickShareButton.
    view = finder.findById(source, R.id.share_note_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296380' for method 'clickShareButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickShareButton();
      }
    });
    // The bottom share button calls clickShareBottomButton, which starts the same share screen as
    // the top button.
    view = finder.findById(source, R.id.bottom_share_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296396' for method 'clickShareBottomButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickShareBottomButton();
      }
    });
    // The bottom thanks button calls clickThankBottomButton.
    view = finder.findById(source, R.id.bottom_thanks_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296395' for method 'clickThankBottomButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickThankBottomButton();
      }
    });
    // The say-thanks-for view calls clickSayThanksFor, which starts the same thanks screen as the
    // bottom thanks button.
    view = finder.findById(source, R.id.say_thanks_for);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296379' for method 'clickSayThanksFor' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.clickSayThanksFor();
      }
    });
    // The overflow view opens the action dialog built in openOverflow.
    view = finder.findById(source, R.id.note_overflow);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296381' for method 'openOverflow' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.openOverflow();
      }
    });
  }
  /**
   * Clears the same 23 fields that inject assigns. The handler-only ids have no field, so there is
   * nothing to clear for them. Any fragment code that reads one of these fields after reset gets
   * null.
   */
  public static void reset(com.telvibex.android.fragment.NoteFragment target) {
    target.viewPager = null;
    target.noteScrollView = null;
    target.bottomButtons = null;
    target.authorAvatarImageView = null;
    target.authorUsernameTextView = null;
    target.authorInfoTextView = null;
    target.privateLayout = null;
    target.noteTitleTextView = null;
    target.noteTagsTextView = null;
    target.statsTextView = null;
    target.timeTextView = null;
    target.commentsTextView = null;
    target.commentsImageView = null;
    target.followButton = null;
    target.followButtonImage = null;
    target.followButtonText = null;
    target.thankSecionLayout = null;
    target.thankAvatarsLayout = null;
    target.activityLayout = null;
    target.loadMoreCommentsText = null;
    target.thankSectionTextView = null;
    target.newCommentLayout = null;
    target.newCommentEditText = null;
  }
}
