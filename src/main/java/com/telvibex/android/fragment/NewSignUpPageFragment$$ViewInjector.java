/*
 * Binds the sign-up page fragment's views from a layout source and wires three of them to the
 * fragment's click handlers. inject looks up each required id through the finder and throws
 * IllegalStateException as soon as one is missing. Each view found is cast to its field's type,
 * and the Twitter, Facebook facade and next buttons also get a listener that calls the matching
 * fragment method. reset clears the same six fields.
 */
package com.telvibex.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewSignUpPageFragment$$ViewInjector {
  /**
   * Every lookup reuses the single view local, and the cast on the following assignment throws
   * ClassCastException if the layout puts a different widget type under that id. Lookups run in a
   * fixed order, so a missing view stops binding before any later field or listener is set.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NewSignUpPageFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.button_sign_up_facebook);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296355" + "' for field 'realFacebookBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.realFacebookBtn = (com.facebook.widget.LoginButton) view;
    view = finder.findById(source, R.id.button_sign_up_twitter);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296351" + "' for field 'twitterButton' and method 'pressedLoginWithTwitterButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.twitterButton = (android.widget.Button) view;
    // The anonymous listener holds the final target, so a click always calls the fragment that was
    // injected; the clicked view p0 is ignored.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.pressedLoginWithTwitterButton();
        }
      });
    view = finder.findById(source, R.id.button_sign_up_facebook_facade);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296352" + "' for field 'fbButton' and method 'pressedLoginWithFacebookFacadeButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fbButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.pressedLoginWithFacebookFacadeButton();
        }
      });
    view = finder.findById(source, R.id.signup_edit_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296537" + "' for field 'signUpEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signUpEditText = (android.widget.EditText) view;
    view = finder.findById(source, R.id.signup_button_next);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296538" + "' for field 'signUpNextBtn' and method 'onNextClickListener' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signUpNextBtn = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onNextClickListener();
        }
      });
    view = finder.findById(source, R.id.focusLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131296536" + "' for field 'focusableLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The focus layout gets no listener here; the fragment only changes its focusability.
    target.focusableLayout = (android.widget.LinearLayout) view;
  }

  /**
   * Nulls every bound field, which is why setText and getText check signUpEditText for null.
   */
  public static void reset(com.telvibex.android.fragment.NewSignUpPageFragment target) {
    target.realFacebookBtn = null;
    target.twitterButton = null;
    target.fbButton = null;
    target.signUpEditText = null;
    target.signUpNextBtn = null;
    target.focusableLayout = null;
  }
}
