/*
 * Lets the signed-in user change their password from a settings screen. A click on the layout
 * button, on the menu item that shares its id, or on that item's action view leads to
 * attemptChangePassword. That method clears old errors and checks the three fields locally, and
 * only when they pass does it send them through UsersController while a loading dialog shows. The
 * callbacks close the dialog: success shows a toast and finishes the hosting activity, and failure
 * shows either the server's first password error or a generic message.
 */
package com.telvibex.android.fragment.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.fragment.BaseFormFragment;
import com.telvibex.android.widget.AlphaButton;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.UserResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit.RetrofitError;

public class PasswordFragment extends BaseFormFragment {

    @InjectView(R.id.edit_text_current_password)
    EditText currentPasswordEditText;

    @InjectView(R.id.edit_text_new_password)
    EditText newPasswordEditText;

    @InjectView(R.id.edit_text_repeat_password)
    EditText repeatPasswordEditText;

    @InjectView(R.id.button_change_password)
    AlphaButton changePasswordAlphaButton;

    private MenuItem changePasswordMenuItem;

    public static PasswordFragment newInstance() {
        PasswordFragment fragment = new PasswordFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and changePasswordMenuItem stays null.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView has built the view, the point at which the four bound
        // fields are read.
        checkFieldsAreFilled();

        return view;
    }

    private void checkFieldsAreFilled() {
        fieldsThatMustBeFilled(changePasswordAlphaButton, currentPasswordEditText, newPasswordEditText, repeatPasswordEditText);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_password, menu);

        // Kept for getMenuButtonToEnable, which returns null until this method has run.
        changePasswordMenuItem = menu.findItem(R.id.button_change_password);

        final MenuItem changePasswordItem = menu.findItem(R.id.button_change_password);
        View checkMenuActionView = changePasswordItem.getActionView();
        // Tapping a menu item's action view does not reach onOptionsItemSelected on its own, so
        // the click is routed there by hand.
        checkMenuActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(changePasswordItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.button_change_password:
                attemptChangePassword();
                break;

            default:
                // Returning false for any other id leaves that item to other handlers.
                handled = false;
        }

        return handled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password;
    }


    @Override
    public MenuItem getMenuButtonToEnable() {
        return changePasswordMenuItem;
    }


    @OnClick(R.id.button_change_password)
    void attemptChangePassword() {

        // Errors from a previous attempt are cleared first, so only the result of this check stays
        // on screen.
        clearErrorsOnEditTexts(currentPasswordEditText, newPasswordEditText, repeatPasswordEditText);

        boolean isFormValid = checkFormIsValidAndShowError(true);

        if (isFormValid) {

            // The dialog is dismissed in the callbacks below.
            getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));

            String currentPassword = currentPasswordEditText.getText().toString();
            String newPassword = newPasswordEditText.getText().toString();
            String repeatPassword = repeatPasswordEditText.getText().toString();

            UsersController.getInstance().changePassword(currentPassword, newPassword, repeatPassword, new BaseController.ApiResponseCallback<UserResponse>() {

                @Override
                public void onSuccess(UserResponse responseObject) {

                    // The screen may have been left before the answer came.
                    if (getActivity() == null) {
                        return;
                    }

                    Toast.makeText(getActivity(), getString(R.string.toast_password_changed), Toast.LENGTH_LONG).show();

                    getBaseActivity().dismissLoadingDialog();

                    getActivity().finish();
                }

                @Override
                public void onError(RetrofitError retrofitError) {

                    if (getActivity() == null) {
                        return;
                    }

                    getBaseActivity().dismissLoadingDialog();

                    // With no error object or no HTTP response, as when the request never reached
                    // the server, only a generic message can be shown.
                    if (retrofitError == null || retrofitError.getResponse() == null) {
                        getBaseActivity().showGenericErrorMessage();
                    } else {
                        // 422: validation error
                        if (retrofitError.getResponse().getStatus() == 422) {

                            BaseApiResponse baseApiResponse = (BaseApiResponse) retrofitError.getBodyAs(BaseApiResponse.class);
                            // Each null along the way (missing body, missing error map, no
                            // password key) falls through to the generic message below.
                            Map<String, ArrayList<String>> errorsMap = baseApiResponse == null ? null : (Map<String, ArrayList<String>>) baseApiResponse.getErrorMessage();
                            ArrayList<String> errorsForPasswordArray = errorsMap == null ? null : errorsMap.get("password");

                            // Show only the First password error; without one, the generic message
                            if (errorsForPasswordArray != null) {
                                getBaseActivity().showErrorMessage(errorsForPasswordArray.get(0));
                            } else {
                                getBaseActivity().showGenericErrorMessage();
                            }
                        } else {
                            getBaseActivity().showGenericErrorMessage();
                        }
                    }
                }
            });
        }
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so at most one field shows an
     * error; for example, with all three fields empty, only the current-password field is marked.
     * The match check comes before the length check, so a short new password that differs from the
     * repeat field is reported as a mismatch. The minimum comes from the integer resource
     * sign_up_password_min_length, and any new password shorter than it fails. With showError
     * false, the same result is returned without touching the fields.
     */
    private boolean checkFormIsValidAndShowError(boolean showError) {

        boolean isFormValid = false;

        if (TextUtils.isEmpty(currentPasswordEditText.getText())) {
            if (showError) {
                showErrorOnEditText(currentPasswordEditText, getString(R.string.settings_password_current_password_hint) + " " + getString(R.string.sign_up_required_error));
            }
        } else if (TextUtils.isEmpty(newPasswordEditText.getText())) {
            if (showError) {
                showErrorOnEditText(newPasswordEditText, getString(R.string.settings_password_new_password_hint) + " " + getString(R.string.sign_up_required_error));
            }
        } else if (TextUtils.isEmpty(repeatPasswordEditText.getText())) {
            if (showError) {
                showErrorOnEditText(repeatPasswordEditText, getString(R.string.settings_password_repeat_password_hint) + " " + getString(R.string.sign_up_required_error));
            }
        } else if (!TextUtils.equals(repeatPasswordEditText.getText(), newPasswordEditText.getText())) {
            if (showError) {
                showErrorOnEditText(repeatPasswordEditText, getString(R.string.settings_password_match_error));
            }
        } else if (newPasswordEditText.getText().length() < getResources().getInteger(R.integer.sign_up_password_min_length)) {
            if (showError) {
                // The minimum length is formatted into the message, so the text always matches the
                // value checked above.
                showErrorOnEditText(newPasswordEditText, String.format(getString(R.string.sign_up_password_too_short_error), getResources().getInteger(R.integer.sign_up_password_min_length)));
            }
        } else {
            isFormValid = true;
        }

        return isFormValid;
    }

}
