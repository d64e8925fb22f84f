/*
 * Binds the three required views of StyleNoteFragment by resource id and later clears them. inject
 * looks up each view through the finder in the given source. If a view is absent it throws
 * IllegalStateException naming the field; otherwise it casts the view to the field's type. reset
 * nulls the same fields so the fragment keeps no references to those views.
 */
package com.telvibex.android.fragment.createnote;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.widget.SwitchViewPager;

public class StyleNoteFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StyleNoteFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296287' for field 'viewPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.viewPager = (SwitchViewPager) view;
    view = finder.findById(source, R.id.progressBar_uploaded);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296447' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.txt_percent_upload);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296448' for field 'progressText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressText = (TextView) view;
  }

  /**
   * Must clear exactly the fields inject assigns, so a new bound view has to be added to both
   * methods.
   */
  public static void reset(StyleNoteFragment target) {
    target.viewPager = null;
    target.progressBar = null;
    target.progressText = null;
  }
}
