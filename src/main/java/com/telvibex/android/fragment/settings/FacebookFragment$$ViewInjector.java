/*
 * Binds the four views a FacebookFragment needs and later clears them. inject looks up each view
 * by resource id through the finder, throws an IllegalStateException on the first one that is
 * missing, and casts the found view to the field's type. reset sets the same four fields back to
 * null, so the fields hold views only between the two calls.
 */
package com.telvibex.android.fragment.settings;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.widget.LoginButton;
import com.telvibex.R;

public class FacebookFragment$$ViewInjector {
    /**
     * Lookups run in field order, so if a later id is missing, the fields assigned before it stay
     * set when the exception leaves this method.
     */
    public static void inject(ButterKnife.Finder finder, final com.telvibex.android.fragment.settings.FacebookFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.setting_title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296336' for field 'settingTitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.settingTitle = (TextView) view;
        view = finder.findById(source, R.id.setting_subtitle);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296337' for field 'settingSubtitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.settingSubtitle = (TextView) view;
        view = finder.findById(source, R.id.setting_switch);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296338' for field 'settingSwitch' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.settingSwitch = (Switch) view;
        view = finder.findById(source, R.id.facebook_button);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131296339' for field 'realFacebookBtn' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.realFacebookBtn = (LoginButton) view;
    }

    /**
     * Clears only the view references; no other fragment state is touched.
     */
    public static void reset(com.telvibex.android.fragment.settings.FacebookFragment target) {
        target.settingTitle = null;
        target.settingSubtitle = null;
        target.settingSwitch = null;
        target.realFacebookBtn = null;
    }
}
