/*
 * Supplies the dialog for a DialogFragment, which shows it and rebuilds it through onCreateDialog
 * after a configuration change. The positive button logs the warning-access event before it starts
 * NewGenesisActivity.
 */
package com.telvibex.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.TelvibexFragmentActivity;

/**
 * Tells a guest that the action needs an account. The positive button opens sign-up and log-in;
 * cancel only dismisses.
 */
public class AskRegistrationDialogFragment extends DialogFragment {

    /**
     * The framework recreates a DialogFragment through this no-argument constructor, so the
     * constructor must stay public and take nothing.
     */
    public AskRegistrationDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.ask_registration_message)
                .setPositiveButton(R.string.ask_registration_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FlurryAgent.logEvent(TelvibexFragmentActivity.KEY_WARNING_ACCESS);
                        // An AlertDialog button dismisses the dialog after its listener runs, so
                        // no dismiss call is needed here.
                        startActivity(NewGenesisActivity.getCallingIntent(getActivity()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
