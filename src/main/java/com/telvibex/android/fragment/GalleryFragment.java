/*
 * Shows one user's notes in a two-column staggered grid whose first row is a profile header, and
 * switches between featured, draft, published and favorite notes on ChangeGalleryNotesEvent.
 * currentType drives the request sent in updateList, the cursor loader and the empty-view text,
 * while the last id in loadMoreScrollListener pages those requests. User data arrives as
 * UpdateUserUIEvent and fills the header through the single shared adapter. That user is also kept
 * in the user field, so a header attached later can be filled too. The header's buttons report
 * back through the delegate methods, where the follow button flips at once and flips back if the
 * server call fails.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.UsersListActivity;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.adapter.GalleryNotesRecyclerAdapter;
import com.telvibex.android.adapter.NotesRecyclerAdapter;
import com.telvibex.android.widget.InsetDecoration;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.database.loader.NotesCursorLoader;
import com.telvibex.java.event.ChangeGalleryNotesEvent;
import com.telvibex.java.event.PaginatedUIEvent;
import com.telvibex.java.event.ShowEmptyViewEvent;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.User;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class GalleryFragment extends TelvibexRecyclerViewFragment implements GalleryNotesRecyclerAdapter.UserActionViewDelegate {

    private static final String TAG = GalleryFragment.class.getSimpleName();

    /**
     * Whose gallery this is; it is compared with the session user to choose settings or follow
     * buttons and which profile request to send.
     */
    protected int userId;
    protected String username;
    /**
     * Built once in getAdapter and reused afterwards; updateUI(User) does nothing while it is
     * null.
     */
    private GalleryNotesRecyclerAdapter adapter;
    /**
     * True until the first paging answer is handled, because only that answer may switch the
     * navigation item.
     */
    private boolean firstTimeEventTriggered;
    /**
     * Holds the empty-list face and text, found in onCreateView under android.R.id.empty.
     */
    private LinearLayout emptyView;
    /**
     * The last user shown, kept for a header that the grid makes after the user has arrived.
     */
    private User user;

    /**
     * Sets the username but not "updateActionBar", so user events never change the action bar.
     */
    public static GalleryFragment newInstance(int userId, String username) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putString("userUsername", username);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Omits the username, so onCreate falls back to the session user's name, and a user event
     * replaces it only when needToRefreshActionBar is true.
     */
    public static GalleryFragment newInstance(int userId, boolean needToRefreshActionBar) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putBoolean("updateActionBar", needToRefreshActionBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        firstTimeEventTriggered = true;
        if (args != null) {
            // Missing keys fall back to the session user; with no args at all, userId stays 0.
            userId = args.getInt("userId", UserSession.getInstance().getUser().getUserId());
            username = args.getString("userUsername", UserSession.getInstance().getUser().getUsername());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_go_to_create_note: {
                Intent createNoteIntent = WriteNoteActivity.getCallingIntent(getActivity());
                startActivity(createNoteIntent);
                break;
            }
        }

        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);
            NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
            updateList();
        }

        // Runs whether or not a result came back, and showEmptyView still hides the empty view
        // when the adapter holds more than the header.
        boolean showEmptyView = recyclerView.getAdapter().getItemCount() <= 0;
        showEmptyView(showEmptyView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session user is fetched with the call that takes no id, and any other user by
        // userId.
        if (UserSession.getInstance().getUser().getUserId() == userId) {
            UsersController.getInstance().getUser(getActivity());
        } else {
            UsersController.getInstance().getUser(getActivity(), userId);
        }
    }

    @Override
    public void onEvent(PaginatedUIEvent event) {
        super.onEvent(event);
        // On the first answer only, an empty first page switches to navigation item 1 instead of
        // refreshing; this is the same item the notes button selects. Every later answer just
        // refreshes.
        if (event.isFirstPageEmpty() && firstTimeEventTriggered) {
            getActivity().getActionBar().setSelectedNavigationItem(1);
        } else {
            updateUI();
        }
        // Cleared after any answer, whether its page was empty or not.
        firstTimeEventTriggered = false;
    }

    public void onEvent(UpdateUserUIEvent event) {
        // Only fragments created with "updateActionBar" set to true adopt the event's username and
        // retitle a GalleryActivity host.
        if (getActivity() != null && getArguments().getBoolean("updateActionBar", false)) {
            username = event.getUser().getUsername();
            Activity act = getActivity();
            if (act instanceof GalleryActivity) {
                ((GalleryActivity) act).updateActionBar(event.getUser().getUsername());
            }
        }
        // A null user leaves the last kept one in place for the attach listener.
        if (event.getUser() != null) {
            user = event.getUser();
        }
        updateUI(event.getUser());
    }

    public void onEvent(ShowEmptyViewEvent event) {
        showEmptyView(event.isEmpty());
    }

    private void showEmptyView(boolean show) {
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_list_face);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        boolean adapterHasItems = false;

        // The first adapter item is the gallery header
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // For example, a count of 1 (only the header) still counts as empty, so show set to
            // true displays the face and text, while a count of 3 hides them.
            adapterHasItems = recyclerView.getAdapter().getItemCount() > 1;
        }

        emptyImage.setVisibility(show && !adapterHasItems ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(show && !adapterHasItems ? View.VISIBLE : View.GONE);
        // The refresh spinner stops every time this runs, whether the empty view is shown or not.
        pullToRefreshLayout.setRefreshing(false);

        String type = "";
        switch (currentType) {
            case Note.DRAFT_NOTES:
                type = getString(R.string.gallery_empty_draft);
                break;
            case Note.ALL_NOTES:
                type = getString(R.string.gallery_empty_published);
                break;
            case Note.FEATURED_NOTES:
                type = getString(R.string.gallery_empty_featured);
                break;
            case Note.FAVORITE_NOTES:
                type = getString(R.string.gallery_empty_favorite);
                break;
        }

        // When currentType matches none of the four cases, type stays empty and the sentence gets
        // a double space.
        emptyText.setText(username + " " + getString(R.string.gallery_empty_first) + " " + type + " " + getString(R.string.gallery_empty_second));
        // Converts 42dp to pixels for the bottom padding; on a screen with density 2.0 that gives
        // 84.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                42,
                getResources().getDisplayMetrics()
        );
        emptyView.setPadding(0, 0, 0, Math.round(px));
    }

    public void onEvent(ChangeGalleryNotesEvent event) {
        // Paging restarts for the new type, and each request below passes 0 to match.
        loadMoreScrollListener.resetLastIdLoaded();
        currentType = event.getNotesType();
        switch (currentType) {
            default:
                // Any type other than the three listed, featured included, loads featured notes,
                // and updateList keeps the same mapping.
                NotesController.getInstance().getFeaturedNotes(getActivity(), userId, 0);
                break;
            case Note.DRAFT_NOTES:
                NotesController.getInstance().getDraftNotes(getActivity(), 0);
                break;
            case Note.ALL_NOTES:
                NotesController.getInstance().getPublishedNotes(getActivity(), userId, 0);
                break;
            case Note.FAVORITE_NOTES:
                NotesController.getInstance().getFavoriteNotes(getActivity(), userId, 0);
                break;
        }

        // Logging is skipped when the fragment is not attached to an activity.
        if(getActivity() != null) {
            switch (currentType) {
                default:
                    FlurryAgent.logEvent("Display showcased notes");
                    break;
                case Note.DRAFT_NOTES:
                    FlurryAgent.logEvent("Display draft notes");
                    break;
                case Note.ALL_NOTES:
                    FlurryAgent.logEvent("Display published notes");
                    break;
                case Note.FAVORITE_NOTES:
                    FlurryAgent.logEvent("Display favorite notes");
                    break;
            }
        }

        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notes_recycler, container, false);
        ButterKnife.inject(this, rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new InsetDecoration(getActivity().getApplicationContext(), true));
        // Must be found before any showEmptyView call, because that method dereferences it.
        emptyView = ButterKnife.findById(rootView, android.R.id.empty);
        // The header shows nothing and its buttons do nothing until updateUI(User) has run on it,
        // so a header attached after the user arrived is filled then.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Adapter position 0 is the header, and other rows are left alone.
                if (user != null && recyclerView.getChildAdapterPosition(view) == 0) {
                    updateUI(user);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (userId == UserSession.getInstance().getUser().getUserId()) {
            // The adapter exists here only if getAdapter has already run; otherwise the settings
            // button is set later from updateUI(User).
            if (adapter != null) {
                adapter.showSettingsButton();
            }
        }
    }

    @Override
    public void updateUI() {
        ((NotesRecyclerAdapter)recyclerView.getAdapter()).setCurrentNotes(currentType);
        super.updateUI();
    }

    public void updateUI(User user) {
        if (adapter != null) {
            adapter.updateUI(user, getActivity().getApplicationContext());
            // Another user's header gets a follow or unfollow button according to isFollowing, and
            // the session user's own header gets settings.
            if (user.getUserId() != UserSession.getInstance().getUser().getUserId()) {
                if (user.isFollowing()) {
                    adapter.showUnfollowButton();
                } else {
                    adapter.showFollowButton();
                }
            } else {
                adapter.showSettingsButton();
            }
        }
    }

    @Override
    public void onActionButtonClicked(View v) {
        switch (v.getId()) {
            case R.id.gallery_notes_button:
                getActivity().getActionBar().setSelectedNavigationItem(1);
                break;
            case R.id.gallery_followers_button: {
                // Followers and following differ only in list mode, 1 and 0, and both use this
                // gallery's userId rather than the session user's.
                Intent usersListIntent = UsersListActivity.getCallingIntent(getActivity(), userId, 1, false);
                startActivity(usersListIntent);
                break;
            }
            case R.id.gallery_following_button: {
                Intent usersListIntent = UsersListActivity.getCallingIntent(getActivity(), userId, 0, false);
                startActivity(usersListIntent);
                break;
            }
            case R.id.gallery_favorites_button: {
                // Posts the event type that onEvent(ChangeGalleryNotesEvent) handles.
                EventBus.getDefault().post(new ChangeGalleryNotesEvent(Note.FAVORITE_NOTES));
                break;
            }
        }
    }

    @Override
    public void onFollowUnfollowClickked(View v, boolean isFollow) {
        // Only installs a listener that remembers the wanted action; follow or unfollow runs on
        // the next click of v.
        v.setOnClickListener(new FollowButtonClickListener(isFollow));
    }

    /**
     * Follows or unfollows the gallery's user, identified by both userId and username.
     */
    private class FollowButtonClickListener implements View.OnClickListener {
        private boolean follow;

        public FollowButtonClickListener(boolean follow) {
            this.follow = follow;
        }

        @Override
        public void onClick(final View v) {
            // The header flips to the expected state before the request so the screen responds at
            // once; onError restores it, and both outcomes re-enable v.
            if (follow) {
                adapter.showUnfollowButton();
                UsersController.getInstance().follow(getActivity(), userId, username, new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        v.setEnabled(true);
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        adapter.showFollowButton();
                        v.setEnabled(true);
                    }
                });
            } else {
                adapter.showFollowButton();
                UsersController.getInstance().unfollow(getActivity(), userId, username, new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        v.setEnabled(true);
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        adapter.showUnfollowButton();
                        v.setEnabled(true);
                    }
                });
            }
        }
    }

    @Override
    protected CursorLoader getCursorLoader() {
        // Scoped to both the notes type and this gallery's user.
        return new NotesCursorLoader(getActivity(), currentType, userId);
    }

    @Override
    protected void updateList() {
        // Asks for the page after the last loaded id, with the same type mapping as
        // onEvent(ChangeGalleryNotesEvent); drafts are requested without a userId.
        int orderId = loadMoreScrollListener.getLastIdLoaded();
        switch (currentType) {
            default:
                NotesController.getInstance().getFeaturedNotes(getActivity(), userId, orderId);
                break;
            case Note.DRAFT_NOTES:
                NotesController.getInstance().getDraftNotes(getActivity(), orderId);
                break;
            case Note.ALL_NOTES:
                NotesController.getInstance().getPublishedNotes(getActivity(), userId, orderId);
                break;
            case Note.FAVORITE_NOTES:
                NotesController.getInstance().getFavoriteNotes(getActivity(), userId, orderId);
                break;
        }
    }

    @Override
    protected NotesRecyclerAdapter getAdapter(List<Note> notes) {
        // Later calls return the first adapter and ignore their notes argument.
        if (adapter == null) {
            if (notes == null) {
                notes = new ArrayList<>();
            }
            adapter = new GalleryNotesRecyclerAdapter(notes, getActivity(), currentType, R.layout.gallery_header, this, this, this);
        }
        return adapter;
    }

    @Override
    protected boolean hasHeader() {
        // The header is why position 0 is special in the attach listener and why showEmptyView's
        // count starts above 1.
        return true;
    }
}
