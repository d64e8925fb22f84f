/*
 * Binds HowToNotesActivity's recycler and reload button by view id when ButterKnife.inject is
 * called, and throws if either view is missing. reset clears both references.
 */
package com.telvibex.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.telvibex.R;

public class HowToNotesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HowToNotesActivity target, Object source) {
    View view;
    // The finder searches the given source, here the activity passed to ButterKnife.inject.
    view = finder.findById(source, R.id.howToNotesRecycler);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.howToNotesRecycler + "' for field 'recyclerView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the view with this id is of another type.
    target.recyclerView = (RecyclerView) view;
    view = finder.findById(source, R.id.howToNotesButtonReload);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.howToNotesButtonReload + "' for field 'bttnReload' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.bttnReload = (Button) view;
  }

  /**
   * Nulls both fields so the activity no longer holds the views.
   */
  public static void reset(HowToNotesActivity target) {
    target.recyclerView = null;
    target.bttnReload = null;
  }
}
