/*
 * Binds RegisterGifActivity's btnSignIn and btnExplore fields to the views with ids btnSignIn and
 * btnExplore found in the source, in that order. The first missing view throws
 * IllegalStateException, so btnExplore is never bound if btnSignIn fails. reset nulls both fields.
 */
package com.telvibex.android.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.telvibex.R;

public class RegisterGifActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.activity.RegisterGifActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.btnSignIn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.btnSignIn + "' for field 'btnSignIn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnSignIn = (Button) view;
    view = finder.findById(source, R.id.btnExplore);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.btnExplore + "' for field 'btnExplore' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.btnExplore = (Button) view;
  }

  /**
   * Clears both button references so the views can be released.
   */
  public static void reset(com.telvibex.android.activity.RegisterGifActivity target) {
    target.btnSignIn = null;
    target.btnExplore = null;
  }
}
