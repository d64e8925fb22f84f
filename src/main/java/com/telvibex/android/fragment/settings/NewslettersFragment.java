/*
 * Newsletter opt-in switch in settings. It shows the value stored in UserSession, sends each user
 * change to UsersController, and on failure flips the switch back. The fromError flag makes the
 * listener skip that flip, so a failed request does not send the old value again.
 */
package com.telvibex.android.fragment.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.network.response.UserResponse;
import com.telvibex.java.session.UserSession;

import retrofit.RetrofitError;

public class NewslettersFragment extends BaseFragment {

    @InjectView(R.id.setting_title)
    TextView settingTitle;
    @InjectView(R.id.setting_subtitle)
    TextView settingSubtitle;
    @InjectView(R.id.setting_switch)
    Switch settingSwitch;
    /**
     * While true, the next switch change is taken as the revert after an error and sends no
     * request.
     */
    private boolean fromError;

    public static NewslettersFragment newInstance() {
        NewslettersFragment fragment = new NewslettersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fromError = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_switch;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the listener is attached, so loading the stored value sends no request.
        this.settingSwitch.setChecked(UserSession.getInstance().isReceiveNewsletters());

        this.settingTitle.setText(getString(R.string.settings_newsletter_title));
        this.settingSubtitle.setText(getString(R.string.settings_newsletter_subtitle));

        this.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (fromError) {
                    fromError = false;
                } else {
                    pressedSettingsSwitch();
                }
            }
        });

    }

    /**
     * Sends the switch's current state, already changed by the user, and keeps the loading dialog
     * up until either callback.
     */
    public void pressedSettingsSwitch() {

        getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));

        UsersController.getInstance().receiveNewsletters(this.settingSwitch.isChecked(), new BaseController.ApiResponseCallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                getBaseActivity().dismissLoadingDialog();
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                getBaseActivity().dismissLoadingDialog();
                getBaseActivity().showGenericErrorMessage();
                // Set before the flip. For example, the user turns the switch on and the request
                // fails: the switch goes back off, the listener sees the flag, clears it and sends
                // no second request.
                fromError = true;
                settingSwitch.setChecked(!settingSwitch.isChecked());
            }
        });

    }

}
