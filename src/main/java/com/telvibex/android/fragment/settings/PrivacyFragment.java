/*
 * Shows two switches for the user's default note privacy and comment permission, reading their
 * start state from UserSession and writing each change straight back to it. There is no save
 * button, because each toggle is stored the moment it happens.
 */
package com.telvibex.android.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.session.UserSession;

public class PrivacyFragment extends BaseFragment {

    @InjectView(R.id.setting_private_notes_switch)
    Switch privateNotesSwitch;

    @InjectView(R.id.setting_allow_comments_switch)
    Switch allowCommentsSwitch;

    public static PrivacyFragment newInstance() {
        PrivacyFragment fragment = new PrivacyFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_privacy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored values are applied before the listeners are attached, so setting the initial
        // state does not write it back to the session.
        privateNotesSwitch.setChecked(UserSession.getInstance().isPrivateNotesByDefault());
        allowCommentsSwitch.setChecked(UserSession.getInstance().isAllowCommentsByDefault());

        privateNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is the switch's new state, saved as the new default.
                UserSession.getInstance().savePrivateNotesByDefault(isChecked);
            }
        });

        allowCommentsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSession.getInstance().saveAllowCommentsByDefault(isChecked);
            }
        });
    }
}
