/*
 * Connects the views of a PublishNoteFragment layout to the fragment's fields through a
 * ButterKnife finder, and clears those fields again. inject looks up each required id in the given
 * source, throws IllegalStateException as soon as one is missing, casts the view to the field's
 * type and assigns it. It also makes the publish button call the fragment. reset nulls the same
 * nine fields. inject must run before the fragment reads any of these fields.
 */
package com.telvibex.android.fragment.createnote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.telvibex.R;

public class PublishNoteFragment$$ViewInjector {
  /**
   * Views are looked up in a fixed order and the first missing one throws, so the fields assigned
   * before it stay set and the later ones keep their old values. source is whatever the finder
   * searches, such as a view tree.
   */
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.createnote.PublishNoteFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296419' for field 'titleEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast throws ClassCastException if the id belongs to a widget of another type, so a
    // layout change must keep each id on a matching widget class.
    target.titleEditText = (EditText) view;
    view = finder.findById(source, R.id.preview_imageview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296420' for field 'previewImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.previewImageView = (ImageView) view;
    view = finder.findById(source, R.id.social_sharing_title_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296421' for field 'socialSharingTitleLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.socialSharingTitleLayout = (ViewGroup) view;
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
    view = finder.findById(source, R.id.extra_options_title_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296426' for field 'extraOptionsTitleLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.extraOptionsTitleLayout = (ViewGroup) view;
    view = finder.findById(source, R.id.private_option_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296427' for field 'isPrivateOptionLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.isPrivateOptionLayout = (ViewGroup) view;
    // The publish button is not stored in a field. Only its click listener is set, and that
    // listener holds target so each click calls onPublishButtonPressed.
    view = finder.findById(source, R.id.publish_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296428' for method 'onPublishButtonPressed' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onPublishButtonPressed();
        }
      });
  }

  /**
   * Nulls exactly the nine fields that inject assigns. The publish button has no field, so nothing
   * here refers to it.
   */
  public static void reset(com.telvibex.android.fragment.createnote.PublishNoteFragment target) {
    target.titleEditText = null;
    target.previewImageView = null;
    target.socialSharingTitleLayout = null;
    target.shareRow1Layout = null;
    target.shareRow2Layout = null;
    target.shareRow3Layout = null;
    target.shareRow4Layout = null;
    target.extraOptionsTitleLayout = null;
    target.isPrivateOptionLayout = null;
  }
}
