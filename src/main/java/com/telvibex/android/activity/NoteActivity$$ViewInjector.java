/*
 * Binds NoteActivity's noteViewPager field to the view with id pager found in the given source,
 * and reset nulls it again. A missing view throws IllegalStateException rather than leaving the
 * field null.
 */
package com.telvibex.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NoteActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.activity.NoteActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.pager + "' for field 'noteViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.noteViewPager = (ViewPager) view;
  }

  /**
   * Drops the reference so the pager view can be released once the activity no longer needs it.
   */
  public static void reset(com.telvibex.android.activity.NoteActivity target) {
    target.noteViewPager = null;
  }
}
