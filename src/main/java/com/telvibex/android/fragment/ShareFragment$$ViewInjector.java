/*
 * Binds the nine share-entry layouts of ShareFragment. inject looks up each id through the
 * ButterKnife finder, checks it for null, casts it to LinearLayout and assigns it. reset sets the
 * same nine fields back to null. Every binding is required: the first missing view throws
 * IllegalStateException, and the fields after it stay unset. Once bound, each entry is filled by
 * ShareFragment.setUIShareSocialNetwork, which reads child 0 as an image and child 1 as text, so
 * the layout behind these ids must provide that structure.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telvibex.R;

public class ShareFragment$$ViewInjector {
  /**
   * One local, view, is reused for every lookup. A view that is not a LinearLayout fails with
   * ClassCastException at its cast rather than with the null check.
   */
  public static void inject(ButterKnife.Finder finder, ShareFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.twitter_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296429' for field 'twitterIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.twitterIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.facebook_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296430' for field 'facebookIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.facebookIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.facebook_pages_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296433' for field 'facebookPagesIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.facebookPagesIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.tumblr_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296434' for field 'tumblrIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tumblrIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.evernote_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296437' for field 'evernoteIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.evernoteIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.instagram_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296431' for field 'instagramIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.instagramIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.whatsapp_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296435' for field 'whatsappIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.whatsappIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.email_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296438' for field 'emailIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emailIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.more_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296439' for field 'moreIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.moreIcon = (LinearLayout) view;
  }

  /**
   * Clears all nine references so the fragment stops holding the old view tree. The click
   * listeners attached by ShareFragment stay on the views themselves.
   */
  public static void reset(ShareFragment target) {
    target.twitterIcon = null;
    target.facebookIcon = null;
    target.facebookPagesIcon = null;
    target.tumblrIcon = null;
    target.evernoteIcon = null;
    target.instagramIcon = null;
    target.whatsappIcon = null;
    target.emailIcon = null;
    target.moreIcon = null;
  }
}
