/*
 * Binds the tag-input EditText of a TagListFragment from its inflated view, and clears that field
 * again. The inject method throws IllegalStateException when the layout has no view with that id.
 * The reset method nulls the field, so the fragment stops holding the view.
 */
package com.telvibex.android.fragment.createnote;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.telvibex.R;

public class TagListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.createnote.TagListFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.write_tag_edittext);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131296451' for field 'writeTagEditText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.writeTagEditText = (EditText) view;
  }

  public static void reset(com.telvibex.android.fragment.createnote.TagListFragment target) {
    target.writeTagEditText = null;
  }
}
