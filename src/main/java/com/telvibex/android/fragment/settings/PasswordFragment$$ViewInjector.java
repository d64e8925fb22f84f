/*
 * Binds the password form's views to a PasswordFragment. inject looks up the three password fields
 * and the change button by id in the given source, casts each to its field type and wires the
 * button's clicks to attemptChangePassword. reset clears the four fields again, so the fragment's
 * fields are null until inject has run and again after reset.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.widget.AlphaButton;

public class PasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PasswordFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.edit_text_current_password);
    // A missing view stops binding with an IllegalStateException, so a layout without any of these
    // ids fails at once rather than leaving a null field behind.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296400' for field 'currentPasswordEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.currentPasswordEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_new_password);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296401' for field 'newPasswordEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.newPasswordEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_repeat_password);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296402' for field 'repeatPasswordEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.repeatPasswordEditText = (EditText) view;
    view = finder.findById(source, R.id.button_change_password);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296403' for field 'changePasswordAlphaButton' and method 'attemptChangePassword' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.changePasswordAlphaButton = (AlphaButton) view;
    // The listener holds the final target, so each click on the button runs that same fragment's
    // change attempt.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.attemptChangePassword();
        }
      });
  }

  public static void reset(PasswordFragment target) {
    target.currentPasswordEditText = null;
    target.newPasswordEditText = null;
    target.repeatPasswordEditText = null;
    target.changePasswordAlphaButton = null;
  }
}
