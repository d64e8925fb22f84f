/*
 * Shows newsfeed notes in a two-column staggered grid, with find-friends buttons inside an empty
 * view. onCreate requests the first page and the current user, then copies a one-time flag from
 * UserSession. onViewCreated clears that flag in storage, so later fragment instances read false.
 * Handlers for user updates, pagination and empty results refresh the list or toggle the empty
 * view. Each button opens a search screen, a contacts prompt or an email invite, and an
 * unconnected social account leads to a settings dialog instead.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.telvibex.android.adapter.NotesRecyclerAdapter;
import com.telvibex.android.widget.InsetDecoration;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.ShowEmptyViewEvent;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedRecyclerFragment extends TelvibexRecyclerViewFragment {

    private static final String TAG = NewsFeedRecyclerFragment.class.getSimpleName();
    /**
     * Container whose children are the empty-state widgets. It is looked up in onCreateView, so
     * showEmptyView must not run before the view exists.
     */
    private LinearLayout emptyView;

    /**
     * Copied from the session flag once in onCreate and never reset here. It stays true for this
     * instance even after the stored flag is saved as false, which lets later events still show
     * the empty view.
     */
    private boolean firstTime;

    public static NewsFeedRecyclerFragment newInstance() {
        return new NewsFeedRecyclerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // newsfeed note type
        currentType = Note.NEWSFEED_NOTES;
        // Starts the first newsfeed fetch before any view exists. If loadMoreScrollListener is
        // still null at this point, updateList sends lastId 0.
        updateList();
        UsersController.getInstance().getUser(getActivity());
        // Read after both requests have started, so the flag only affects the empty view and does
        // not gate fetching.
        firstTime = UserSession.getInstance().getShowEmptyNewsfeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_newsfeed, container, false);
        ButterKnife.inject(this, view);
        emptyView = ButterKnife.findById(view, android.R.id.empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Two columns that scroll vertically.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetDecoration(getActivity().getApplicationContext(), false));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing the stored flag here means any fragment created later reads false, while this
        // instance keeps firstTime true.
        if (firstTime) {
            showEmptyView(true);
            UserSession.getInstance().saveShowEmptyNewsfeed(false);
        }
    }

    public void onEvent(UpdateUserUIEvent event) {
        // Shows the empty view only when the user follows nobody and this is a first-time
        // instance. A nonzero count leaves the view as it is rather than hiding it.
        if (event.getUser().getFollowingCount() == 0 && firstTime) {
            showEmptyView(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked, so any returned intent triggers saving a
        // thank. kind defaults to 0 when that extra is missing.
        if (data != null) {
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);
            // Passes the note's current thanks count, then updateList refetches from the last
            // loaded id.
            NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
            updateList();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_user, menu);
        inflater.inflate(R.menu.menu_create_note, menu);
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
        }

        return false;
    }

    @Override
    protected CursorLoader getCursorLoader() {
        return new NotesCursorLoader(getActivity(), currentType);
    }

    @Override
    protected void updateList() {
        // Continues pagination from the last loaded id, using 0 when no scroll listener has been
        // set.
        int lastId = (loadMoreScrollListener == null) ? 0 : loadMoreScrollListener.getLastIdLoaded();
        NotesController.getInstance().getNewsfeed(getActivity(), lastId);
    }

    @Override
    protected NotesRecyclerAdapter getAdapter(List<Note> notes) {
        // A null list becomes an empty one, so the adapter always receives a list.
        if (notes == null) {
            notes = new ArrayList<>();
        }

        // The fragment itself is passed for both of the last two parameters.
        return new NotesRecyclerAdapter(notes, getActivity(), currentType,this, this);
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        // Lets the superclass handle the page first, then redraws.
        super.onEvent(event);
        updateUI();
    }

    public void onEvent(ShowEmptyViewEvent event) {
        // Stops the pull-to-refresh spinner whatever the result.
        pullToRefreshLayout.setRefreshing(false);
        // An empty result shows the empty view only on a first-time instance. A non-empty result,
        // or any result on a later instance, hides it.
        if (firstTime && event.isEmpty()) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }
    }

    private void showEmptyView(boolean show) {
        // Toggles each direct child rather than emptyView itself, so the container keeps its own
        // visibility. GONE also removes each hidden child from layout.
        for (int i = 0; i < emptyView.getChildCount(); i++) {
            emptyView.getChildAt(i).setVisibility((show) ? View.VISIBLE : View.GONE);
        }

        // Runs after the loop, so under a Chinese locale the Twitter and Facebook buttons stay
        // hidden even when show is true.
        if (LocaleUtils.isChineseLanguage()) {
            emptyView.findViewById(R.id.button_find_friends_twitter).setVisibility(View.GONE);
            emptyView.findViewById(R.id.button_find_friends_facebook).setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_find_friends_twitter)
    void searchTwitterFriends() {
        boolean twitterEnabled = UserSession.getInstance().isTwitterEnabled();

        // Without a connected account the user gets a dialog pointing to TwitterActivity instead
        // of the search. share is false, so the search wording is used.
        if (!twitterEnabled) {
            showDialogSocialNotEnabled(getString(R.string.share_fragment_twitter), false, TwitterActivity.class);
        } else {
            // Uses type 5 with true; the Facebook path uses 4 and the contacts dialog uses 6.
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
        // The contacts search starts only after the user confirms in AccessContactsDialog. TAG
        // names the dialog in the fragment manager.
        DialogFragment accessContactsDialog = new AccessContactsDialog();
        accessContactsDialog.show(getFragmentManager(), TAG);
    }

    @OnClick(R.id.button_find_friends_telvibex)
    void searchQueryFriends() {
        // Query search uses type 0 and false, with no account check first.
        startActivity(UsersListActivity.getCallingIntent(getActivity(),
                UserSession.getInstance().getUser().getUserId(), 0, false));
    }

    @OnClick(R.id.button_find_friends_invite)
    void inviteFriend() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        i.setType("message/rfc822");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mail_invite_topic));
        // The body resource is filled with the full name twice, then the username twice, so its
        // placeholders must follow that order. Html.fromHtml then turns its markup into styled
        // text.
        i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(
                        getString(R.string.mail_invite_body),
                        UserSession.getInstance().getUser().getFullName(),
                        UserSession.getInstance().getUser().getFullName(),
                        UserSession.getInstance().getUser().getUsername(),
                        UserSession.getInstance().getUser().getUsername()
                )
        ));

        // createChooser shows the app picker every time instead of using a remembered default.
        startActivity(Intent.createChooser(i, "Select email application."));
    }

    /**
     * share picks between the share and search message resources. The network name fills both the
     * message and the title.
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
        // A null listener makes Cancel simply dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.publishnote_social_not_connected_warning_go_settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens whichever settings activity class the caller passed in.
                        Intent intent = new Intent(getActivity(), socialNetworkActivityClass);
                        startActivity(intent);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Static nested so the framework can re-create the dialog by class name after a configuration
     * change, without a reference to the outer fragment.
     */
    public static class AccessContactsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.alert_access_contacts)
                    .setPositiveButton(R.string.alert_access_contacts_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming opens the user list for the current user with type 6 and
                            // true.
                            startActivity(UsersListActivity.getCallingIntent(getActivity(), UserSession.getInstance().getUser().getUserId(), 6, true));
                        }
                    })
                    .setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                        // Left empty, so cancelling only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            return builder.create();
        }
    }
}
