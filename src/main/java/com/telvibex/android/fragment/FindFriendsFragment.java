/*
 * Offers several ways to find other users and a way to invite someone by email. The layout comes
 * from getLayoutId. Each click method is called from the listeners in
 * FindFriendsFragment$$ViewInjector, and it either opens UsersListActivity for the session user
 * with a list mode or runs a check first. The two social-network searches check in UserSession
 * that the account is linked, and otherwise show a dialog pointing at that service's settings
 * activity. The contacts search first shows AccessContactsDialog, and both social buttons are
 * hidden when LocaleUtils.isChineseLanguage() is true.
 */
package com.telvibex.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.activity.UsersListActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.LocaleUtils;

public class FindFriendsFragment extends BaseFragment{

    /**
     * Used as the fragment tag under which the contacts dialog is shown.
     */
    private static final String TAG = FindFriendsFragment.class.getSimpleName();

    public static FindFriendsFragment newInstance() {
        return new FindFriendsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_friends;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (LocaleUtils.isChineseLanguage()) {
            // GONE keeps the buttons in the view tree, so lookups by their ids still find them.
            view.findViewById(R.id.button_find_friends_twitter).setVisibility(View.GONE);
            view.findViewById(R.id.button_find_friends_facebook).setVisibility(View.GONE);
        }
        return view;
    }

    @OnClick(R.id.button_find_friends_twitter)
    void searchTwitterFriends() {
        boolean isTwitterEnabled = UserSession.getInstance().isTwitterEnabled();
        // When the account is not linked, the dialog gets the service label and the settings
        // activity to open, and no search starts.
        if (!isTwitterEnabled) {
            showDialogSocialNotEnabled(getString(R.string.share_fragment_twitter), TwitterActivity.class);
        } else {
            // The number selects the list mode; the Facebook path below differs only in that
            // number.
            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 5, true));
        }
    }

    @OnClick(R.id.button_find_friends_facebook)
    void searchFacebookFriends() {
        boolean isFacebookEnabled = UserSession.getInstance().isFacebookEnabled();
        if (!isFacebookEnabled) {
            showDialogSocialNotEnabled(getString(R.string.share_fragment_facebook), FacebookActivity.class);
        } else {
            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 4, true));
        }
    }

    @OnClick(R.id.button_find_friends_contacts)
    void searchContactsFriends() {
        AccessContactsDialog accessContactsDialog = new AccessContactsDialog();
        // A new dialog is built on each click, and the search starts only from its positive
        // button.
        accessContactsDialog.show(getFragmentManager(), TAG);
    }

    @OnClick(R.id.button_find_friends_telvibex)
    void searchQueryFriends() {
        // Unlike the other searches, this one passes false as the last flag and needs no account
        // or consent check.
        startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 0, false));
    }

    @OnClick(R.id.button_find_friends_invite)
    void inviteFriend() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email messages.
        i.setType("message/rfc822");

        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_invite_topic));
        // The invite body format gets four arguments, the full name twice and then the username
        // twice, and Html.fromHtml turns its markup into styled text.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(getString(R.string.mail_invite_body), UserSession.getInstance().getUser().getFullName(),
                UserSession.getInstance().getUser().getFullName(), UserSession.getInstance().getUser().getUsername(), UserSession.getInstance().getUser().getUsername())));

        // Wrapping the intent in a chooser shows the app list on every invite instead of using a
        // saved default.
        startActivity(Intent.createChooser(i, "Select email application."));
    }

    /**
     * Static, so the framework can recreate the dialog through its no-argument constructor.
     */
    public static class AccessContactsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder
                    .setMessage(R.string.alert_access_contacts)
                    .setPositiveButton(R.string.alert_access_contacts_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 6, true));
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog, which AlertDialog does on any button
                        // press.
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

}
