/*
 * Binds click handling for the five find-friends buttons of NewsFeedRecyclerFragment. inject looks
 * up each button id through the finder in a fixed order and throws if any id is absent. Each found
 * button gets a listener that forwards the click to the matching package-private method on the
 * target. reset has nothing to undo because no fields on the target are assigned.
 */
package com.telvibex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewsFeedRecyclerFragment$$ViewInjector {
  /**
   * target is final so the anonymous listeners can capture it, and each listener keeps the
   * fragment reachable for as long as its button holds it. source is the object the finder
   * searches for the ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NewsFeedRecyclerFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.button_find_friends_twitter);
    // Every button is required. A layout missing any of the five ids aborts injection here, and
    // buttons looked up earlier keep the listeners already set on them.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296343' for method 'searchTwitterFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The clicked view passed to onClick is ignored; the handler only calls the target method.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.searchTwitterFriends();
        }
      });
    view = finder.findById(source, R.id.button_find_friends_facebook);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296344' for method 'searchFacebookFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.searchFacebookFriends();
        }
      });
    view = finder.findById(source, R.id.button_find_friends_contacts);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296345' for method 'searchContactsFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.searchContactsFriends();
        }
      });
    view = finder.findById(source, R.id.button_find_friends_telvibex);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296346' for method 'searchQueryFriends' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.searchQueryFriends();
        }
      });
    // The invite button is the last of the five, so a missing invite id fails only after the four
    // search buttons are wired.
    view = finder.findById(source, R.id.button_find_friends_invite);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296347' for method 'inviteFriend' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.inviteFriend();
        }
      });
  }

  /**
   * Empty because inject stores no view references on the target, only listeners on the views
   * themselves.
   */
  public static void reset(com.telvibex.android.fragment.NewsFeedRecyclerFragment target) {
  }
}
