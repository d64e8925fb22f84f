/*
 * Binds the six view fields of ShareNoteFragment to views looked up by resource id, and clears
 * them again. inject resolves each id through the given finder against source, fails fast with an
 * IllegalStateException naming the field when a view is absent, and casts the view to the field's
 * type; reset nulls the same six fields so the fragment holds no views after they are torn down.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class ShareNoteFragment$$ViewInjector {
  /**
   * Lookups run in field order, so a missing view aborts after the earlier fields were already
   * assigned; a view of the wrong class throws ClassCastException at its cast rather than the
   * IllegalStateException.
   */
  public static void inject(ButterKnife.Finder finder, final ShareNoteFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.share_text_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296442' for field 'shareTextEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareTextEditText = (EditText) view;
    view = finder.findById(source, R.id.preview_imageview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296420' for field 'previewImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.previewImageView = (ImageView) view;
    view = finder.findById(source, R.id.sharenote_row1_lyt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296422' for field 'shareRow1Layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareRow1Layout = (ViewGroup) view;
    view = finder.findById(source, R.id.sharenote_row2_lyt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296423' for field 'shareRow2Layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareRow2Layout = (ViewGroup) view;
    view = finder.findById(source, R.id.sharenote_row3_lyt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296424' for field 'shareRow3Layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareRow3Layout = (ViewGroup) view;
    view = finder.findById(source, R.id.sharenote_row4_lyt);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296425' for field 'shareRow4Layout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.shareRow4Layout = (ViewGroup) view;
  }

  /**
   * Must cover every field inject sets, so adding a binding means adding its null here too.
   */
  public static void reset(ShareNoteFragment target) {
    target.shareTextEditText = null;
    target.previewImageView = null;
    target.shareRow1Layout = null;
    target.shareRow2Layout = null;
    target.shareRow3Layout = null;
    target.shareRow4Layout = null;
  }
}
