/*
 * Binds the two privacy switches to a PrivacyFragment: inject finds each one by id in the source,
 * throws an IllegalStateException if either is missing and casts it to Switch, and reset sets both
 * fields back to null. No listeners are attached here; the fragment adds them itself.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import com.telvibex.R;

public class PrivacyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PrivacyFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.setting_private_notes_switch);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296405' for field 'privateNotesSwitch' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.privateNotesSwitch = (Switch) view;
    view = finder.findById(source, R.id.setting_allow_comments_switch);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296407' for field 'allowCommentsSwitch' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.allowCommentsSwitch = (Switch) view;
  }

  public static void reset(PrivacyFragment target) {
    target.privateNotesSwitch = null;
    target.allowCommentsSwitch = null;
  }
}
