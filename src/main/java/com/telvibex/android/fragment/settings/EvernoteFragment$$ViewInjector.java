/*
 * Binds the title, subtitle and switch views of an EvernoteFragment from its inflated view, and
 * clears those three fields again. The inject method throws IllegalStateException at the first
 * view the layout lacks.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class EvernoteFragment$$ViewInjector {
  /**
   * Lookups run title, subtitle, then switch, so any fields assigned before a missing view keep
   * their values when the exception is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.settings.EvernoteFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.setting_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296336' for field 'settingTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.settingTitle = (TextView) view;
    view = finder.findById(source, R.id.setting_subtitle);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296337' for field 'settingSubtitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.settingSubtitle = (TextView) view;
    view = finder.findById(source, R.id.setting_switch);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296338' for field 'settingSwitch' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.settingSwitch = (Switch) view;
  }

  /**
   * Clears the same three fields that inject sets, so the fragment stops holding its views.
   */
  public static void reset(com.telvibex.android.fragment.settings.EvernoteFragment target) {
    target.settingTitle = null;
    target.settingSubtitle = null;
    target.settingSwitch = null;
  }
}
