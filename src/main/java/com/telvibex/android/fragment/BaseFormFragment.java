package com.telvibex.android.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

public abstract class BaseFormFragment extends BaseFragment {

    private static final String TAG = BaseFormFragment.class.getSimpleName();

    /**
     * Keeps buttonToEnable, and the menu item if there is one, enabled only while every given
     * field has text. A single watcher is shared by all the fields. Null entries get no watcher
     * and are left out of the check.
     */
    protected void fieldsThatMustBeFilled(final Button buttonToEnable, final EditText... editTexts) {
        TextWatcher checkFormIsFilledChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Empty implementation
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Empty implementation
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks every field, not only the one that changed.
                enableButtonIfAllFieldsAreFilled(buttonToEnable, editTexts);
            }
        };

        for (EditText editTxt : editTexts) {
            if (editTxt != null) {
                editTxt.addTextChangedListener(checkFormIsFilledChangedListener);
            }
        }
        //There can be prefilled fields and enable button if everything is OK
        enableButtonIfAllFieldsAreFilled(buttonToEnable, editTexts);
    }

    protected void clearErrorsOnEditTexts(EditText... editTexts) {
        for (EditText text : editTexts) {
            text.setError(null);
        }
    }

    /**
     * For example, with two fields where one is empty, both targets are disabled. A null button or
     * a null menu item is skipped.
     */
    private void enableButtonIfAllFieldsAreFilled(final Button buttonToEnable, final EditText[] editTexts) {
        boolean enable = true;
        for (EditText editTxt : editTexts) {
            if (editTxt != null && TextUtils.isEmpty(editTxt.getText()))
                enable = false;
        }
        if (buttonToEnable != null) {
            buttonToEnable.setEnabled(enable);
        }
        if (getMenuButtonToEnable() != null) {
            getMenuButtonToEnable().setEnabled(enable);
        }

    }

    /**
     * May return null, for example before the menu exists.
     */
    public abstract MenuItem getMenuButtonToEnable();

}
