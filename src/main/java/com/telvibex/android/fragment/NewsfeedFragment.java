/*
 * Shows newsfeed notes in a list fragment whose adapter can switch between list and grid forms,
 * with find-friends buttons inside an empty view. onCreate requests the first page and the current
 * user, then copies a one-time session flag. onViewCreated clears that flag in storage, so later
 * instances start with it false. User-update and pagination events show the empty view or refresh
 * the list, and menu items swap the cursor adapter before redrawing. Buttons open searches, a
 * contacts prompt or an email invite, and an unconnected social account leads to a settings
 * dialog.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.activity.FindFriendsActivity;
import com.telvibex.android.activity.UsersListActivity;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.android.adapter.NotesGridAdapter;
import com.telvibex.android.adapter.NotesListAdapter;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;

public class NewsfeedFragment extends TelvibexListFragment {

    private static final String TAG = NewsfeedFragment.class.getSimpleName();
    /**
     * Container of the empty-state widgets, found in onCreateView; showEmptyView depends on it
     * being set.
     */
    private LinearLayout emptyView;

    /**
     * Set once in onCreate from the session and never cleared on this instance. Later events can
     * still show the empty view after the stored flag becomes false.
     */
    private boolean firstTime;

    public static NewsfeedFragment newInstance() {
        return new NewsfeedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // newsfeed note type
        currentType = Note.NEWSFEED_NOTES;
        // The first fetch starts before the view exists. If loadMoreScrollListener is null then,
        // updateList sends 0 as the last id.
        updateList();
        UsersController.getInstance().getUser(getActivity());
        firstTime = UserSession.getInstance().getShowEmptyNewsfeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_newsfeed, container, false);
        ButterKnife.inject(this, rootView);
        emptyView = ButterKnife.findById(rootView, android.R.id.empty);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saving false here affects only fragments created later; this instance keeps firstTime
        // true.
        if (firstTime) {
            showEmptyView(true);
            UserSession.getInstance().saveShowEmptyNewsfeed(false);
        }
    }

    public void onEvent(UpdateUserUIEvent event) {
        // Shows the empty view only when the user follows nobody and this is a first-time
        // instance. Otherwise it leaves the view unchanged.
        if (event.getUser().getFollowingCount() == 0 && firstTime) {
            showEmptyView(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are ignored; any returned intent saves a thank, and kind
        // falls back to 0 when absent.
        if (data != null) {
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);
            // Sends the note's current thanks count, then refetches from the last loaded id.
            NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
            updateList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_user, menu);
        inflater.inflate(R.menu.menu_create_note, menu);
        // Adds the gallery menu whose items switch between list and grid adapters.
        inflater.inflate(R.menu.menu_gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_user:
                getActivity()
                        .startActivity(FindFriendsActivity.getCallingIntent(getActivity()));
                break;
            case R.id.action_go_to_create_note:
                startActivity(WriteNoteActivity.getCallingIntent(getActivity()));
                break;
            case R.id.action_single_unit_view:
                // Swaps in a list adapter for the same note type, and updateUI then reloads the
                // data into it.
                setListAdapter(new NotesListAdapter(getActivity(), currentType));
                updateUI();
                // Returns true here, while the grid case breaks and reaches return false.
                return true;
            case R.id.action_grid_view:
                setListAdapter(new NotesGridAdapter(getActivity(), currentType));
                updateUI();
                break;
        }

        return false;
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new NotesCursorLoader(getActivity(), currentType);
    }

    @Override
    protected void updateList() {
        // Continues from the last loaded id, or 0 when no scroll listener has been set.
        int lastId = (loadMoreScrollListener == null) ? 0 : loadMoreScrollListener.getLastIdLoaded();
        NotesController.getInstance().getNewsfeed(getActivity(), lastId);
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        // The superclass handles the page first, then the list is redrawn.
        super.onEvent(event);
        updateUI();
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        return new NotesListAdapter(getActivity(), currentType);
    }

    private void showEmptyView(boolean show) {
        // Toggles each child and not the container. There is no locale check here, so every child
        // follows show.
        for (int i = 0; i < emptyView.getChildCount(); i++) {
            emptyView.getChildAt(i).setVisibility((show) ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick(R.id.button_find_friends_twitter)
    void searchTwitterFriends() {
        boolean twitterEnabled = UserSession.getInstance().isTwitterEnabled();

        if (!twitterEnabled) {
            // Passes share true, so this dialog uses the share wording, while the Facebook path
            // passes false.
            showDialogSocialNotEnabled(getString(R.string.share_fragment_twitter), true, TwitterActivity.class);
        } else {
            // Uses type 5 with true; Facebook uses 4 and the contacts dialog uses 6.
            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(),
                    5, true));
        }
    }

    @OnClick(R.id.button_find_friends_facebook)
    void searchFacebookFriends() {
        boolean facebookEnabled = UserSession.getInstance().isFacebookEnabled();

        if (!facebookEnabled) {
            showDialogSocialNotEnabled(getString(R.string.share_fragment_facebook), false, FacebookActivity.class);
        } else {
            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(),
                    4, true));
        }
    }

    @OnClick(R.id.button_find_friends_contacts)
    void searchContactsFriends() {
        // The contacts search waits for confirmation in AccessContactsDialog, which is tagged with
        // TAG in the fragment manager.
        DialogFragment accessContactsDialog = new AccessContactsDialog();
        accessContactsDialog.show(getFragmentManager(), TAG);
    }

    @OnClick(R.id.button_find_friends_telvibex)
    void searchQueryFriends() {
        // Query search uses type 0 and false, with no account check.
        startActivity(UsersListActivity.getCallingIntent(getActivity(),
                UserSession.getInstance().getUser().getUserId(), 0, false));
    }

    @OnClick(R.id.button_find_friends_invite)
    void inviteFriend() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type restricts the chooser to email-capable apps.
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_invite_topic));
        // Fills the body with the full name twice and then the username twice, so the resource's
        // placeholders must follow that order. Html.fromHtml renders its markup as styled text.
        i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(
                        getString(R.string.mail_invite_body),
                        UserSession.getInstance().getUser().getFullName(),
                        UserSession.getInstance().getUser().getFullName(),
                        UserSession.getInstance().getUser().getUsername(),
                        UserSession.getInstance().getUser().getUsername()
                )
        ));

        // createChooser forces the picker to appear each time.
        startActivity(Intent.createChooser(i, "Select email application."));
    }

    /**
     * share selects the share or search message resource, and the network name is inserted into
     * both the message and the title.
     */
    protected void showDialogSocialNotEnabled(String socialNetworkName, boolean share,
                                              final Class<? extends Activity> socialNetworkActivityClass) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (share) {
            builder.setMessage(getString(R.string.alert_connect_social_share, socialNetworkName));
        } else {
            builder.setMessage(getString(R.string.alert_connect_social_search, socialNetworkName));
        }

        builder.setTitle(getString(R.string.publishnote_social_not_connected_warning_title, socialNetworkName));
        // A null listener lets Cancel just close the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.publishnote_social_not_connected_warning_go_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), socialNetworkActivityClass);
                        startActivity(intent);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Static nested so the framework can re-create it by class after a configuration change,
     * without holding the outer fragment.
     */
    public static class AccessContactsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.alert_access_contacts)
                    .setPositiveButton(R.string.alert_access_contacts_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming opens the current user's list with type 6 and true.
                            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 6, true));
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        // No action, so cancelling only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }
}
