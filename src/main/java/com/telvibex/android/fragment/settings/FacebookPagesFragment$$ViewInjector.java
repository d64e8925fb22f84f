/*
 * Binds the five views of the Facebook pages settings layout to a FacebookPagesFragment and clears
 * them again. inject looks each id up through the given finder in a fixed order and casts the
 * result to the field's type, while reset nulls the same five fields.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class FacebookPagesFragment$$ViewInjector {
  /**
   * Views are looked up one at a time, and a missing one throws IllegalStateException at once, so
   * fields assigned before it keep their views and the later ones are left as they were.
   */
  public static void inject(ButterKnife.Finder finder, final FacebookPagesFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.setting_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296336' for field 'settingTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view found under this id but of another class fails here with ClassCastException rather
    // than the missing-view error.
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
    view = finder.findById(source, R.id.pages_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296340' for field 'pagesLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.pagesLayout = (LinearLayout) view;
    view = finder.findById(source, R.id.pages_radio_group);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296342' for field 'pagesRadioGroup' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.pagesRadioGroup = (RadioGroup) view;
  }

  /**
   * Nulls exactly the fields inject assigns, so after this the fragment holds none of the layout's
   * views and any use of them throws NullPointerException.
   */
  public static void reset(FacebookPagesFragment target) {
    target.settingTitle = null;
    target.settingSubtitle = null;
    target.settingSwitch = null;
    target.pagesLayout = null;
    target.pagesRadioGroup = null;
  }
}
