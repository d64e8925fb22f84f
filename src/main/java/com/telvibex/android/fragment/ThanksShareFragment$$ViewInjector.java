/*
 * Binds ThanksShareFragment's title TextView, ViewPager and CirclePageIndicator to views found by
 * resource id through a ButterKnife.Finder, and nulls them in reset. inject throws
 * IllegalStateException at the first id it cannot find, which leaves the earlier fields assigned
 * and the later ones untouched.
 */
package com.telvibex.android.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.widget.CirclePageIndicator;

// Generated code from Butter Knife. Do not modify!
public class ThanksShareFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.ThanksShareFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.page_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296459' for field 'thanksShareTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.thanksShareTitle = (TextView) view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296287' for field 'thanksSharePager' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast fails with ClassCastException unless the view under this id is a support-library
    // ViewPager.
    target.thanksSharePager = (ViewPager) view;
    view = finder.findById(source, R.id.circle_page_indicator);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296460' for field 'circlePageIndicator' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.circlePageIndicator = (CirclePageIndicator) view;
  }

  /**
   * reset clears all three fields so the fragment holds no views of a destroyed layout.
   */
  public static void reset(com.telvibex.android.fragment.ThanksShareFragment target) {
    target.thanksShareTitle = null;
    target.thanksSharePager = null;
    target.circlePageIndicator = null;
  }
}
