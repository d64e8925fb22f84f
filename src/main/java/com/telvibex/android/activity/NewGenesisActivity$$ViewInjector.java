/*
 * Binds the four annotated views of the genesis screen onto the activity and connects the two tab
 * buttons to its click handlers. inject has to run after the content view is set, because any
 * lookup that finds nothing throws IllegalStateException. reset nulls the same four fields so the
 * activity no longer holds the views.
 */
package com.telvibex.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewGenesisActivity$$ViewInjector {
  /**
   * Each view is looked up through the finder on source, checked for null, cast to its field's
   * type and stored. The two buttons also get a click listener that calls back into the target,
   * which is why target must be final for the anonymous classes.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.activity.NewGenesisActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.genesis_log_in);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.genesis_log_in + "' for field 'loginBtn' and method 'onLogInClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.loginBtn =  (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.onLogInClicked();
        }
      });
    view = finder.findById(source, R.id.genesis_sign_up);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.genesis_sign_up + "' for field 'signupBtn' and method 'onSignUpClicked' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.signupBtn =  (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View view) {
          target.onSignUpClicked();
        }
      });
    view = finder.findById(source, R.id.genesis_header_view_pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.genesis_header_view_pager + "' for field 'mHeaderViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHeaderViewPager =  (ViewPager) view;
    view = finder.findById(source, R.id.genesis_content_view_pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.genesis_content_view_pager + "' for field 'mContentViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContentViewPager =  (ViewPager) view;
  }

  /**
   * Only the fields are cleared. The click listeners set in inject stay attached to the views.
   */
  public static void reset(com.telvibex.android.activity.NewGenesisActivity target) {
    target.loginBtn = null;
    target.signupBtn = null;
    target.mHeaderViewPager = null;
    target.mContentViewPager = null;
  }
}
