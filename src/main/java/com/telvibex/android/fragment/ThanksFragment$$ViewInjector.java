/*
 * Binds the seven LinearLayout fields of ThanksFragment to views found by resource id in a source
 * object through a ButterKnife.Finder, and clears them again. inject looks the ids up one after
 * another and throws IllegalStateException at the first one that is missing. Fields assigned
 * before that failure keep their views, and later ones stay untouched. reset nulls every field so
 * the fragment keeps no references to views of a destroyed layout.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telvibex.R;

// Generated code from Butter Knife. Do not modify!
public class ThanksFragment$$ViewInjector {
  /**
   * One local variable is reused for every lookup, and each result is checked and assigned before
   * the next id is searched.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.ThanksFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.smile_icon);
    // Every field is required, so a missing view fails fast here instead of as a
    // NullPointerException later, when ThanksFragment reads the field's children.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296452' for field 'smileIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view found under this id is not a LinearLayout.
    target.smileIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.inspitarion_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296453' for field 'inspirationIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.inspirationIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.laugh_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296454' for field 'laughIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.laughIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.story_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296455' for field 'storyIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.storyIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.mindtrip_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296456' for field 'mindtripIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mindtripIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.help_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296457' for field 'helpIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.helpIcon = (LinearLayout) view;
    view = finder.findById(source, R.id.feelings_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296458' for field 'feelingsIcon' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.feelingsIcon = (LinearLayout) view;
  }

  /**
   * This clears only the seven view fields; the fragment's note is left as it is.
   */
  public static void reset(com.telvibex.android.fragment.ThanksFragment target) {
    target.smileIcon = null;
    target.inspirationIcon = null;
    target.laughIcon = null;
    target.storyIcon = null;
    target.mindtripIcon = null;
    target.helpIcon = null;
    target.feelingsIcon = null;
  }
}
