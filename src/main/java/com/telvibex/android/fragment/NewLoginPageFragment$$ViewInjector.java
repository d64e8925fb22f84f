/*
 * Binds the seven views of a NewLoginPageFragment page from a source view and wires four of them
 * to the fragment's click handlers. Every lookup is required: a missing id throws
 * IllegalStateException naming the field, and binding stops there, leaving the later fields unset.
 * reset nulls every bound field so the fragment stops holding views.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.telvibex.R;

public class NewLoginPageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NewLoginPageFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.recover_password_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296362" + "' for field 'recoverTextView' and method 'goToRecoverPassword' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.recoverTextView = (TextView) view;
    // A tap on the forgot/recover line calls goToRecoverPassword, which opens the password page
    // with ACTION_VIEW.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(android.view.View p0) {
          target.goToRecoverPassword();
        }
      });
    view = finder.findById(source, R.id.signup_edit_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296537" + "' for field 'loginEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.loginEditText = (EditText) view;
    view = finder.findById(source, R.id.signup_button_next);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296538" + "' for field 'loginNextBtn' and method 'onNextClickListener' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.loginNextBtn = (Button) view;
    // Next button taps go to onNextClickListener. The keyboard's send action reaches the same
    // handler through performClick.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(android.view.View p0) {
          target.onNextClickListener();
        }
      });
    // The Facebook LoginButton gets no click listener here, unlike the facade button bound below.
    view = finder.findById(source, R.id.button_sign_up_facebook);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296355" + "' for field 'realFacebookBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.realFacebookBtn = (LoginButton) view;
    view = finder.findById(source, R.id.button_sign_up_twitter);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296351" + "' for field 'twitterButton' and method 'pressedLoginWithTwitterButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.twitterButton = (Button) view;
    // A Twitter tap calls pressedLoginWithTwitterButton, which reports network 1 to the activity.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(android.view.View p0) {
          target.pressedLoginWithTwitterButton();
        }
      });
    view = finder.findById(source, R.id.button_sign_up_facebook_facade);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296352" + "' for field 'fbButton' and method 'pressedLoginWithFacebookFacadeButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fbButton = (Button) view;
    // A facade tap calls pressedLoginWithFacebookFacadeButton, which reports FACEBOOK_NETWORK_ID,
    // which is 0.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(android.view.View p0) {
          target.pressedLoginWithFacebookFacadeButton();
        }
      });
    view = finder.findById(source, R.id.focusLayout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296536" + "' for field 'focusableLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // On page 0 with an empty field, the fragment makes this layout focusable.
    target.focusableLayout = (LinearLayout) view;
  }

  public static void reset(com.telvibex.android.fragment.NewLoginPageFragment target) {
    target.recoverTextView = null;
    target.loginEditText = null;
    target.loginNextBtn = null;
    target.realFacebookBtn = null;
    target.twitterButton = null;
    target.fbButton = null;
    target.focusableLayout = null;
  }
}
