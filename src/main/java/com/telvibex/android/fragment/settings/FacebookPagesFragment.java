/*
 * Settings screen with one switch that turns posting to a Facebook page on or off and, when on, a
 * radio list for choosing the page. On view creation the stored UserSession state decides the
 * switch and the list; a user turning the switch on fetches pages through SocialController and
 * builds one row per page, and turning it off asks through DisconnectDialogFragment before
 * removing the chosen page. Picking a row sends its page id to the server, and the id is stored
 * locally once the server accepts. The shared fromError flag makes the switch listener skip the
 * next change, so changes made by code do not start requests or dialogs.
 */
package com.telvibex.android.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.SocialController;
import com.telvibex.java.model.FacebookPage;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.FacebookPagesResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ShareNoteManager;

import java.util.List;

import retrofit.RetrofitError;

public class FacebookPagesFragment extends BaseFragment {

    /**
     * Also serves as the fragment manager tag for the disconnect dialog, which is how
     * pressedSettingsSwitch tells whether that dialog is already showing.
     */
    private final static String TAG = FacebookPagesFragment.class.getSimpleName();
    @InjectView(R.id.setting_title)
    TextView settingTitle;
    @InjectView(R.id.setting_subtitle)
    TextView settingSubtitle;
    @InjectView(R.id.setting_switch)
    Switch settingSwitch;
    @InjectView(R.id.pages_layout)
    LinearLayout pagesLayout;
    @InjectView(R.id.pages_radio_group)
    RadioGroup pagesRadioGroup;
    /**
     * While true, the next switch change is treated as one made by code: the listener clears the
     * flag instead of calling pressedSettingsSwitch.
     */
    private boolean fromError;
    /**
     * Rows are built from this list, so it must be loaded from the session or the server before
     * showFacebookPages(true) runs.
     */
    private List<FacebookPage> pages;

    public static FacebookPagesFragment newInstance() {
        FacebookPagesFragment fragment = new FacebookPagesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fromError = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_facebook_pages;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getBaseActivity() != null) {

            // The list is shown only when both Facebook and its pages are enabled in the session;
            // in every other case the switch starts off and the list is hidden.
            if (UserSession.getInstance().isFacebookEnabled()) {
                if (UserSession.getInstance().isFacebookPagesEnabled()) {
                    this.pages = UserSession.getInstance().getFacebookPages();
                    setEnabledUI(true);
                } else {
                    setEnabledUI(false);
                    showFacebookPages(false);
                }
            } else {
                setEnabledUI(false);
                showFacebookPages(false);
            }

            // Attached only after the initial setEnabledUI call, so setting the switch from stored
            // state does not count as a user press and sends no request.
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

            // When the screen is opened for sharing for the first time, a disabled Facebook
            // account leads to the prompt for connecting it; otherwise the first-time mark is
            // cleared before fetching, so a later view creation does not fetch again.
            if (isShareEnabled() && this.isShareFirstTime()) {

                boolean facebookEnabled = UserSession.getInstance().isFacebookEnabled();

                if (!facebookEnabled) {
                    this.settingSwitch.setChecked(false);
                    showDialogSocialNotEnabled(getString(R.string.share_fragment_facebook), FacebookActivity.class);
                } else {
                    ShareNoteManager.getInstance().setIsFirstTime(false);
                    getFacebookPages();
                }

            }

        }

    }

    /**
     * Reached only through the switch listener, after the switch already shows its new state.
     */
    public void pressedSettingsSwitch() {

        boolean facebookEnabled = UserSession.getInstance().isFacebookEnabled();

        if (!facebookEnabled) {

            this.settingSwitch.setChecked(false);

            showDialogSocialNotEnabled(getString(R.string.share_fragment_facebook), FacebookActivity.class);

        } else {

            if (settingSwitch.isChecked()) {
                //fetch
                getFacebookPages();
            } else if (getFragmentManager().findFragmentByTag(TAG) == null) {
                // Asks once: a turned screen restores its dialog, and the switch's restored off
                // state comes here as well.
                //remove
                DisconnectDialogFragment disconnectDialogFragment = new DisconnectDialogFragment();
                // The target lets the dialog reach this fragment again after the system recreates
                // both.
                disconnectDialogFragment.setTargetFragment(this, 0);
                disconnectDialogFragment.show(getFragmentManager(), TAG);
            }

        }

    }

    /**
     * Shows a loading dialog until either callback dismisses it, checking again for the activity
     * because it may be gone by the time the reply arrives.
     */
    private void getFacebookPages() {

        if (getBaseActivity() != null) {

            getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));

            SocialController.getInstance().getFacebookPages(new BaseController.ApiResponseCallback<FacebookPagesResponse>() {
                @Override
                public void onSuccess(FacebookPagesResponse response) {

                    // Stores the enabled status and the page list before setEnabledUI(true)
                    // rebuilds the rows from pages.
                    UserSession.getInstance().saveFacebookPagesEnabledStatus(true);
                    pages = response.getPages();
                    UserSession.getInstance().saveFacebookPages(pages);

                    setEnabledUI(true);

                    if (getBaseActivity() != null) {
                        getBaseActivity().dismissLoadingDialog();
                    }

                    if (isShareEnabled()) {
                        // In share mode, ends it with result code 34 after a successful fetch.
                        disableShareWithResult(34);
                    }

                }

                @Override
                public void onError(RetrofitError retrofitError) {

                    // Set before setEnabledUI(false) turns the switch off, so that change is not
                    // taken as a user press that would open the disconnect dialog.
                    fromError = true;

                    setEnabledUI(false);

                    if (getBaseActivity() != null) {

                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showGenericErrorMessage();

                    }

                    if (isShareEnabled()) {
                        disableShareWithResult(Activity.RESULT_CANCELED);
                    }

                }
            });

        }

    }

    /**
     * The local default page changes only after the server accepts the id; on failure the list is
     * rebuilt from pages, so the checked row returns to the page whose isCurrent flag is set.
     */
    private void saveFacebookPage(final String pageId) {

        SocialController.getInstance().setFacebookPage(pageId, new BaseController.ApiResponseCallback<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                UserSession.getInstance().saveFacebookDefaultPage(pageId);
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                if (getBaseActivity() != null) {
                    getBaseActivity().showGenericErrorMessage();
                }
                showFacebookPages(true);
            }
        });

    }

    /**
     * Marks pages disabled in the session first. When the stored default page id is empty, there
     * is nothing to remove on the server and only the UI changes.
     */
    private void disableFacebookPages() {

        if (getBaseActivity() != null) {

            UserSession.getInstance().saveFacebookPagesEnabledStatus(false);

            if (UserSession.getInstance().getFacebookDefaultPage().equals("")) {

                setEnabledUI(false);

            } else {

                getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));

                // Both callbacks clear the local default page and turn the UI off, so the screen
                // ends up disabled whether or not the server removal succeeds.
                SocialController.getInstance().removeFacebookPage(new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {

                        UserSession.getInstance().saveFacebookPagesEnabledStatus(false);
                        UserSession.getInstance().saveFacebookDefaultPage("");

                        setEnabledUI(false);
                        if (getBaseActivity() != null) {
                            getBaseActivity().dismissLoadingDialog();
                        }

                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {

                        UserSession.getInstance().saveFacebookPagesEnabledStatus(false);
                        UserSession.getInstance().saveFacebookDefaultPage("");

                        setEnabledUI(false);
                        if (getBaseActivity() != null) {
                            getBaseActivity().dismissLoadingDialog();
                        }

                    }
                });

            }

        }

    }

    /**
     * Needs both the view and the activity; without either it does nothing. Showing always
     * rebuilds every row from pages, and hiding also removes the rows.
     */
    private void showFacebookPages(boolean showPages) {

        if ((getView() != null) && (getBaseActivity() != null)) {

            if (showPages) {

                //clean previous radio buttons if there were any
                this.pagesRadioGroup.removeAllViews();

                //create radio buttons
                for (FacebookPage facebookPage : this.pages) {

                    // Inflated without a parent and added to the group below.
                    final LinearLayout radioOption = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_radio_button, null, false);
                    final TextView radioTitle = ButterKnife.findById(radioOption, R.id.option_title);
                    final RadioButton optionRadioButton = ButterKnife.findById(radioOption, R.id.option_radio_button);

                    radioTitle.setText(facebookPage.getName());

                    //set the selected one
                    if (facebookPage.isCurrent()) {

                        // The page the server marks as current becomes the stored default, so the
                        // session follows the latest list each time the rows are built.
                        UserSession.getInstance().saveFacebookDefaultPage(facebookPage.getPageId());
                        optionRadioButton.setChecked(true);

                    } else {

                        optionRadioButton.setChecked(false);

                    }

                    // A tap on the button itself undoes its own toggle and passes the click to the
                    // view two levels up, so that view's click handling decides the check instead
                    // of the button.
                    optionRadioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            optionRadioButton.setChecked(false);
                            ((View) optionRadioButton.getParent().getParent()).performClick();
                        }
                    });

                    // The group's children are LinearLayout rows, not RadioButtons, so
                    // RadioGroup's own one-checked rule does not apply; clearRadioButtons keeps
                    // only one checked instead.
                    this.pagesRadioGroup.addView(radioOption);

                    //set the onClick listener
                    radioOption.setOnClickListener(new FacebookPageClickListener(facebookPage.getPageId()));

                }

                this.pagesLayout.setVisibility(View.VISIBLE);

            } else {

                this.pagesLayout.setVisibility(View.GONE);
                this.pagesRadioGroup.removeAllViews();

            }

        }

    }

    /**
     * Sets the title, subtitle, switch and list together. If setChecked changes the switch state
     * the listener fires, so callers that must not start a request or dialog set fromError first.
     */
    private void setEnabledUI(boolean enable) {

        if (getBaseActivity() != null) {

            if (enable) {
                this.settingTitle.setText(getString(R.string.settings_facebook_pages_title_enabled));
                this.settingSubtitle.setText(getString(R.string.settings_facebook_pages_subtitle_enabled));
            } else {
                this.settingTitle.setText(getString(R.string.settings_facebook_pages_title_disabled));
                this.settingSubtitle.setText(getString(R.string.settings_facebook_pages_subtitle_disabled));
            }

            this.settingSwitch.setChecked(enable);

            showFacebookPages(enable);

        }

    }

    /**
     * Expects every child of the group to be a LinearLayout row that contains option_radio_button,
     * as showFacebookPages builds them; any other child would fail the cast or the lookup.
     */
    private void clearRadioButtons() {

        for (int i = 0; i < this.pagesRadioGroup.getChildCount(); i++) {

            final LinearLayout radioOption = (LinearLayout) this.pagesRadioGroup.getChildAt(i);
            final RadioButton optionRadioButton = ButterKnife.findById(radioOption, R.id.option_radio_button);
            optionRadioButton.setChecked(false);

        }

    }

    /**
     * Each row gets its own listener holding that row's page id. A click unchecks all rows, checks
     * this one and then saves, so the check shows before the server replies.
     */
    private class FacebookPageClickListener implements View.OnClickListener {

        private String pageId;

        public FacebookPageClickListener(String pageId) {
            this.pageId = pageId;
        }

        @Override
        public void onClick(View v) {

            //clear previous radio buttons
            clearRadioButtons();

            //select this option
            final RadioButton optionRadioButton = ButterKnife.findById(v, R.id.option_radio_button);
            optionRadioButton.setChecked(true);

            //save the selected facebook page
            saveFacebookPage(this.pageId);

        }

    }

    /**
     * Static, so the system can make it again; its buttons act on its target fragment's switch and
     * session state.
     */
    public static class DisconnectDialogFragment extends DialogFragment {

        /**
         * Builds the disconnect confirmation; both buttons act on the fragment set through
         * setTargetFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Cast to FacebookPagesFragment, so the dialog works only when its target was set to
            // one.
            final FacebookPagesFragment host = (FacebookPagesFragment) getTargetFragment();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Inserts the Facebook pages title into the disconnect message.
            String title = String.format(getString(R.string.alert_disconnect_social), getString(R.string.title_settings_facebook_pages));

            builder.setMessage(title)
                    .setPositiveButton(R.string.alert_disconnect_social_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming hands off to disableFacebookPages, which turns the list
                            // off locally and on the server.
                            host.disableFacebookPages();
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancelling sets the flag first so that turning the switch back on is
                            // not treated as a user press that would fetch pages again; the UI is
                            // restored only if the session still has both Facebook and its pages
                            // enabled.
                            host.fromError = true;
                            if (UserSession.getInstance().isFacebookEnabled() && UserSession.getInstance().isFacebookPagesEnabled()) {
                                host.setEnabledUI(true);
                            }
                        }
                    });

            return builder.create();

        }

    }

}
