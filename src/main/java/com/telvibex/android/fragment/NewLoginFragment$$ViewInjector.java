/*
 * Binds NewLoginFragment's view pager for ButterKnife. inject looks up the pager in the given
 * source and stores it in mViewPager, throwing IllegalStateException if it is absent. reset clears
 * the field so the fragment stops holding the view.
 */
package com.telvibex.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewLoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NewLoginFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.login_view_pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296532" + "' for field 'mViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mViewPager = (ViewPager) view;
  }

  public static void reset(com.telvibex.android.fragment.NewLoginFragment target) {
    target.mViewPager = null;
  }
}
