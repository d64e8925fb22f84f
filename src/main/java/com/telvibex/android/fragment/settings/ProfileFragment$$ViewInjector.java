/*
 * Binds the profile form's views to a ProfileFragment. inject looks up six text fields, the gender
 * spinner and the avatar image by id in the given source, throws an IllegalStateException naming
 * the field when one is missing, and casts each to its field type. Two views also get click
 * listeners: the avatar image calls changeAvatar and the save button calls attemptUpdateUser.
 * reset nulls the eight fields so the fragment no longer refers to the old views.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.telvibex.R;

public class ProfileFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ProfileFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.edit_text_profile_name);
    // Each lookup follows the same steps: find, fail on null, cast. The cast throws
    // ClassCastException if the layout holds a different view type under that id.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296410' for field 'nameEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.nameEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_profile_username);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296412' for field 'usernameEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.usernameEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_profile_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296413' for field 'emailEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emailEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_profile_web);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296414' for field 'webEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.webEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_text_profile_city);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296415' for field 'cityEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cityEditText = (EditText) view;
    view = finder.findById(source, R.id.spinner_profile_gender);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296411' for field 'genderSpinner' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.genderSpinner = (Spinner) view;
    view = finder.findById(source, R.id.edit_text_profile_bio);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296416' for field 'bioEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.bioEditText = (EditText) view;
    view = finder.findById(source, R.id.edit_avatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296409' for field 'editAvatar' and method 'changeAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.editAvatar = (ImageView) view;
    // The listener holds the final target, so each tap on the avatar runs that fragment's
    // changeAvatar and opens its image chooser.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.changeAvatar();
        }
      });
    // The save button is looked up only to attach its click handler, and no field holds it, so
    // reset has nothing to clear for it; a layout without it still fails here.
    view = finder.findById(source, R.id.button_profile);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296417' for method 'attemptUpdateUser' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.attemptUpdateUser();
        }
      });
  }

  /**
   * The click listeners set in inject stay on the views; only the fragment's references are
   * dropped.
   */
  public static void reset(ProfileFragment target) {
    target.nameEditText = null;
    target.usernameEditText = null;
    target.emailEditText = null;
    target.webEditText = null;
    target.cityEditText = null;
    target.genderSpinner = null;
    target.bioEditText = null;
    target.editAvatar = null;
  }
}
