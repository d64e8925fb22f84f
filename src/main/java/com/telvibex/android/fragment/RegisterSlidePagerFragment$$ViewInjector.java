/*
 * Binds the four views that RegisterSlidePagerFragment marks with @InjectView, and clears them
 * again. inject looks up each id through the ButterKnife finder, casts the result to the field's
 * type and stores it on the fragment. reset sets the same four fields back to null. The lookups
 * run in a fixed order and stop at the first missing view with an IllegalStateException, so any
 * fields assigned before that point stay set.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.telvibex.R;

public class RegisterSlidePagerFragment$$ViewInjector {
  /**
   * source is what the finder resolves ids against; the fragment passes its inflated root view. A
   * null lookup throws, and a view of the wrong class fails with ClassCastException at the cast.
   */
  public static void inject(ButterKnife.Finder finder, RegisterSlidePagerFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.slideID);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296350' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findById(source, R.id.buttonsLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296546' for field 'buttonsLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.buttonsLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.btnSignIn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296289' for field 'btnSignIn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnSignIn = (Button) view;
    view = finder.findById(source, R.id.btnExplore);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296290' for field 'btnExplore' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnExplore = (Button) view;
  }

  /**
   * Drops all four references so the fragment no longer holds views from a discarded layout;
   * listeners set on them are left as they are.
   */
  public static void reset(RegisterSlidePagerFragment target) {
    target.imageView = null;
    target.buttonsLayout = null;
    target.btnSignIn = null;
    target.btnExplore = null;
  }
}
