/*
 * Wires the three click targets of GenesisChineseFragment to views looked up in the source through
 * the finder: the Weibo sign-up button, the email sign-up button and the sign-in text. Each lookup
 * must succeed, otherwise inject throws IllegalStateException before any later view is bound. Each
 * listener ignores the clicked view and calls the matching method on the target.
 */
package com.telvibex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class GenesisChineseFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final GenesisChineseFragment target, Object source) {
    View view;
    // One local holds each view in turn; the listeners capture only target, so reassigning view
    // does not affect handlers already set.
    view = finder.findById(source, R.id.button_sign_up_weibo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296356' for method 'goToWeibo' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.goToWeibo();
        }
      });
    view = finder.findById(source, R.id.button_sign_up_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296353' for method 'goToSignUpNormally' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.goToSignUpNormally();
        }
      });
    view = finder.findById(source, R.id.text_view_sign_in);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296354' for method 'goToLogin' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.goToLogin();
        }
      });
  }

  /**
   * Nothing to clear, because inject stores no fields on the target.
   */
  public static void reset(GenesisChineseFragment target) {
  }
}
