/*
 * Connects a TwitterFragment's title, subtitle and switch views to its fields and later
 * disconnects them. inject looks up each id in source through the ButterKnife finder and casts the
 * result to the field's type. reset sets the same three fields back to null.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class TwitterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TwitterFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.setting_title);
    // All three views are required. If one is missing, this throws, and any fields already
    // assigned by earlier lookups stay set.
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

  public static void reset(TwitterFragment target) {
    target.settingTitle = null;
    target.settingSubtitle = null;
    target.settingSwitch = null;
  }
}
