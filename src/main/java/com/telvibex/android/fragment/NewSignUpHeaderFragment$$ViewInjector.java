/*
 * Binds the header pager of NewSignUpHeaderFragment for ButterKnife. inject stores the sign-up
 * header pager found in the source in mHeaderViewPager, or throws IllegalStateException when it is
 * missing. reset clears the field.
 */
package com.telvibex.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class NewSignUpHeaderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.NewSignUpHeaderFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.sign_up_header_view_pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131296531" + "' for field 'mHeaderViewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHeaderViewPager = (ViewPager) view;
  }

  public static void reset(com.telvibex.android.fragment.NewSignUpHeaderFragment target) {
    target.mHeaderViewPager = null;
  }
}
