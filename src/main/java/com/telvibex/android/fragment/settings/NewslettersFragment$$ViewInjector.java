/*
 * Binds the title, subtitle and switch views of the newsletter setting layout to a
 * NewslettersFragment and clears them again. inject looks each id up through the finder and casts
 * it, while reset nulls the same three fields.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewslettersFragment$$ViewInjector {
  /**
   * The first missing id throws IllegalStateException at once, leaving the fields bound before it
   * set and the later ones untouched.
   */
  public static void inject(ButterKnife.Finder finder, final NewslettersFragment target, Object source) {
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
   * Nulls the same three fields inject sets.
   */
  public static void reset(NewslettersFragment target) {
    target.settingTitle = null;
    target.settingSubtitle = null;
    target.settingSwitch = null;
  }
}
