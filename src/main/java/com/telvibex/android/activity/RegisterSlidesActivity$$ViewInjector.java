/*
 * Binds RegisterSlidesActivity's mPager field to the view with id slides_pager found in the
 * source. A missing view throws IllegalStateException, and reset nulls the field.
 */
package com.telvibex.android.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.telvibex.R;

public class RegisterSlidesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.activity.RegisterSlidesActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.slides_pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.slides_pager + "' for field 'mPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPager = (ViewPager) view;
  }

  public static void reset(com.telvibex.android.activity.RegisterSlidesActivity target) {
    target.mPager = null;
  }
}
