/*
 * Binds the seven views of an ArtistFragment layout to its fields, and later lets go of them.
 * inject looks up each id through the given ButterKnife finder in a fixed order and casts the
 * found view to the field's type. The first id that is missing stops the process with an
 * IllegalStateException. reset sets all seven fields back to null.
 */
package com.telvibex.android.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvibex.R;
import com.telvibex.android.widget.CirclePageIndicator;
import com.telvibex.android.widget.SquareViewPager;

public class ArtistFragment$$ViewInjector {

    /**
     * source is what the finder searches, such as the fragment's root view. If a lookup fails, the
     * fields bound before it keep their views, because the exception leaves them assigned.
     */
    public static void inject(ButterKnife.Finder finder, final ArtistFragment target, Object source) {
        // One local is reused for every lookup, so each found view must be stored in its field
        // before the next findById call.
        View view;
        view = finder.findById(source, R.id.pager);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296287' for field 'photosViewPager' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The cast throws ClassCastException if the layout has a different widget under this id.
        target.photosViewPager = (SquareViewPager) view;

        view = finder.findById(source, R.id.name_text_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296328' for field 'nameTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.nameTextView = (TextView) view;

        view = finder.findById(source, R.id.location_text_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296329' for field 'locationTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.locationTextView = (TextView) view;

        view = finder.findById(source, R.id.web_text_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296330' for field 'webTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.webTextView = (TextView) view;

        view = finder.findById(source, R.id.bio_text_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296331' for field 'bioTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.bioTextView = (TextView) view;

        view = finder.findById(source, R.id.statement_text_view);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296333' for field 'statementTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.statementTextView = (TextView) view;

        view = finder.findById(source, R.id.page_indicator);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296327' for field 'pageIndicator' was not found. If this view is optional add '@Optional' annotation.");
        }
        // pageIndicator is bound last, so the page indicator is only tried once all six earlier
        // views have been found.
        target.pageIndicator = (CirclePageIndicator) view;
    }

    /**
     * After reset, any use of these fields fails at once with a NullPointerException instead of
     * touching stale views.
     */
    public static void reset(ArtistFragment target) {
        target.photosViewPager = null;
        target.nameTextView = null;
        target.locationTextView = null;
        target.webTextView = null;
        target.bioTextView = null;
        target.statementTextView = null;
        target.pageIndicator = null;
    }
}
