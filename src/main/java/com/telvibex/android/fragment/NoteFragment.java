/*
 * Shows one note: its pages as web views in a ViewPager, an author and stats header, a follow
 * button, and a list of thanks and comments. It also routes the user's actions to controllers and
 * other screens. The note comes from the arguments and is swapped out when an UpdateNoteUIEvent
 * for the same id arrives, which redraws the header through updateUI. Each onResume calls getNote,
 * which asks NotesController to refresh the note and, with a session, fetches the activity lists,
 * whose callback picks the split or the merged view. Touch listeners on the scroll view and on
 * each page share one set of state fields to toggle full screen, and a 2-second TimerTask enters
 * full screen unless setFullScreen has already run.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.CommentsListActivity;
import com.telvibex.android.activity.GalleryActivity;
import com.telvibex.android.activity.SingleNoteActivity;
import com.telvibex.android.activity.ThanksListActivity;
import com.telvibex.android.activity.ThanksShareActivity;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.createnote.StyleNoteActivity;
import com.telvibex.android.activity.createnote.WriteNoteActivity;
import com.telvibex.android.widget.NoteWebView;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.FavoriteController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.event.LoadHtmlEvent;
import com.telvibex.java.event.UpdateNoteUIEvent;
import com.telvibex.java.model.Comment;
import com.telvibex.java.model.Note;
import com.telvibex.java.model.Thank;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ClipboardManager;
import com.telvibex.java.util.NoteImageUtils;
import com.telvibex.java.util.TimeDurationStructure;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class NoteFragment extends BaseFragment {

    /**
     * These fields are filled by NoteFragment$$ViewInjector.inject and set back to null by its
     * reset. Every id must be present in the layout, or inject throws.
     */
    @InjectView(R.id.pager)
    ViewPager viewPager;
    @InjectView(R.id.note_scroll)
    ScrollView noteScrollView;
    @InjectView(R.id.footer)
    LinearLayout bottomButtons;
    @InjectView(R.id.author_avatar)
    ImageView authorAvatarImageView;
    @InjectView(R.id.author_username)
    TextView authorUsernameTextView;
    @InjectView(R.id.author_info)
    TextView authorInfoTextView;
    @InjectView(R.id.private_layout)
    LinearLayout privateLayout;
    @InjectView(R.id.note_title)
    TextView noteTitleTextView;
    @InjectView(R.id.note_tags)
    TextView noteTagsTextView;
    @InjectView(R.id.stats_text_view)
    TextView statsTextView;
    @InjectView(R.id.time_text_view)
    TextView timeTextView;
    @InjectView(R.id.comment_text_view)
    TextView commentsTextView;
    @InjectView(R.id.comment_image_view)
    ImageView commentsImageView;
    @InjectView(R.id.follow_user_button)
    LinearLayout followButton;
    @InjectView(R.id.follow_user_button_icon)
    ImageView followButtonImage;
    @InjectView(R.id.follow_user_button_text)
    TextView followButtonText;
    @InjectView(R.id.thank_section)
    LinearLayout thankSecionLayout;
    @InjectView(R.id.thank_avatars)
    RelativeLayout thankAvatarsLayout;
    @InjectView(R.id.activity_layout)
    LinearLayout activityLayout;
    @InjectView(R.id.load_more_comments_text)
    TextView loadMoreCommentsText;
    @InjectView(R.id.thank_section_text_view)
    TextView thankSectionTextView;
    /**
     * This layout is hidden in onViewCreated when the note does not allow comments.
     */
    @InjectView(R.id.writing_footer)
    public LinearLayout newCommentLayout;
    @InjectView(R.id.new_comment_edit_text)
    public EditText newCommentEditText;

    /**
     * Request code of every thank and share launch here; onActivityResult saves the thank that
     * comes back with it.
     */
    public static int THANK_RESULT = 0;

    /**
     * The inflater is taken in onAttach. showJoinView stops after clearing the list while it is
     * still null.
     */
    private LayoutInflater li;

    /**
     * Both lists stay null until getNote first sets them, either from the activity callback or as
     * empty lists when there is no session. The split view, the merged view and the thank section
     * all read them.
     */
    private List<Comment> comments;
    private List<Thank> thanks;

    /**
     * The note starts as the one stored in the arguments and is replaced by
     * onEvent(UpdateNoteUIEvent). The pager adapter reads its page count from this field on every
     * getCount call.
     */
    private Note note;

    /**
     * This item is set in onCreateOptionsMenu. The callbacks in makeFavorite change its title, so
     * a favorite toggle must not run before the menu exists.
     */
    MenuItem favoriteMenuItem;
    /**
     * An upward drag must travel more than this many pixels in Y from where the drag started
     * before full screen is entered. A downward drag has no such threshold.
     */
    private float minMovement = 50;

    /**
     * Holds the last masked action seen by either touch listener. An ACTION_UP that follows
     * ACTION_DOWN directly, with no ACTION_MOVE in between, counts as a tap.
     */
    private int LAST_ACTION;
    /**
     * Holds one of the four STATE_ values below and drives the ACTION_MOVE handling in
     * setTouchEvents.
     */
    private int CURRENT_STATE;
    /**
     * The Y position where the current one-direction drag began; it is reset whenever the drag
     * changes direction.
     */
    private float firstPointMoving;
    /**
     * The furthest Y position reached so far in the current drag direction.
     */
    private float lastPointMoving;
    /**
     * Set to true by every call to setFullScreen, whether or not the bars change. Once it is true,
     * the pending TimerTask no longer enters full screen.
     */
    private boolean notePressed;
    private final int STATE_QUIET = 0;
    private final int STATE_MOVING = 1;
    private final int STATE_MOVING_DOWN = 2;
    private final int STATE_MOVING_UP = 3;

    /**
     * The adapter is created in onViewCreated and told to reload by onEvent(UpdateNoteUIEvent), so
     * a changed page count is picked up.
     */
    NoteWebViewPagerAdapter noteWebViewPagerAdapter;

    /**
     * The note is stored under the key "note", which onCreate reads back, so Note must be
     * Serializable and both places must use the same key.
     */
    public static NoteFragment newInstance(Note note) {
        NoteFragment fragment = new NoteFragment();

        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        note = (Note) getArguments().getSerializable("note");
        setHasOptionsMenu(true);

        // LAST_ACTION starts as ACTION_UP, so a first ACTION_UP that arrives without a preceding
        // ACTION_DOWN is not treated as a tap.
        LAST_ACTION = MotionEvent.ACTION_UP;
        CURRENT_STATE = STATE_QUIET;
        notePressed = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the activity's inflater for showJoinView.
        if (activity != null) li = activity.getLayoutInflater();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both menus are inflated into the same menu, and the code below then hides items
        // depending on who is viewing.
        inflater.inflate(R.menu.menu_create_note, menu);
        inflater.inflate(R.menu.menu_note, menu);
        favoriteMenuItem = menu.findItem(R.id.option_favorite);
        // A signed-in user viewing someone else's note loses the owner-only items, keeps the
        // favorite item, and sees the reverse title if the note is already a favorite. In every
        // other case (the owner, or no session) the favorite item is hidden. With no session the
        // owner items stay visible, but selecting them only shows the access warning.
        if (UserSession.getInstance().isSessionActive() && note.getUserId() != UserSession.getInstance().getUser().getUserId()) {
            menu.findItem(R.id.option_edit_text).setVisible(false);
            menu.findItem(R.id.option_change_style).setVisible(false);
            menu.findItem(R.id.option_change_settings).setVisible(false);
            menu.findItem(R.id.option_delete).setVisible(false);
            if (note.isFavorite()) {
                favoriteMenuItem.setTitle(getString(R.string.note_action_9_reverse));
            }
        } else {
            favoriteMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a session, every item except home shows the access warning instead of acting.
        if (!UserSession.getInstance().isSessionActive() && item.getItemId() != android.R.id.home) {
            showAccesWarningDialog();
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    break;
                case R.id.action_go_to_create_note:
                    startActivity(WriteNoteActivity.getCallingIntent(getActivity()));
                    break;
                case R.id.option_save:
                    NoteImageUtils.saveNoteToGallery(getActivity(), note);
                    break;
                case R.id.option_favorite:
                    makeFavorite();
                    break;
                case R.id.option_share:
                    Intent shareIntent = ThanksShareActivity.getCallingIntent(getActivity(), false, note);
                    startActivity(shareIntent);
                    break;
                case R.id.option_thanks:
                    Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, note);
                    startActivity(thanksIntent);
                    break;
                case R.id.option_edit_text:
                    Intent editTextIntent = WriteNoteActivity.getCallingIntent(getActivity(), note);
                    startActivity(editTextIntent);
                    break;
                case R.id.option_change_style:
                    Intent styleIntent = StyleNoteActivity.getCallingIntent(getActivity(), note);
                    startActivity(styleIntent);
                    break;
                case R.id.option_change_settings:
                    Intent settingsIntent = PublishNoteActivity.getCallingIntent(getActivity(), note);
                    startActivity(settingsIntent);
                    break;
                case R.id.option_delete:
                    // The delete request is sent and the activity finishes right away, without
                    // waiting for the controller to report back.
                    NotesController.getInstance().deleteNote(getActivity(), note);
                    getActivity().finish();
                    break;
                case R.id.option_copy_url:
                    ClipboardManager.copyToClipboard(getActivity(), note.getShortenedUrl());
                    break;
                default:
                    break;
            }
        }
        // The method returns false even when it handled the item, so the framework may still offer
        // the item to other handlers.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The owner gets the single-argument adapter, whose userId is -1, so its pages are loaded
        // through getMyUserNoteHTML. Anyone else gets the author's userId, and the pages go
        // through getOtherUserNoteHTML.
        if (UserSession.getInstance().isSessionActive() && note.getUserId() == UserSession.getInstance().getUser().getUserId()) {
            noteWebViewPagerAdapter = new NoteWebViewPagerAdapter(note.getNoteId());
        } else {
            noteWebViewPagerAdapter = new NoteWebViewPagerAdapter(note.getUserId(), note.getNoteId());
        }
        viewPager.setAdapter(noteWebViewPagerAdapter);

        if (!note.isAllowsComments()) newCommentLayout.setVisibility(View.GONE);

        // Installs the scroll-view state machine that toggles full screen on taps and drags.
        setTouchEvents();

        // After 2000 ms the task enters full screen, unless a touch has already called
        // setFullScreen.
        new TimerTask().execute();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The note and its activity are fetched again each time the fragment resumes, including
        // after returning from the thanks or share screens.
        getNote();
    }

    private void getNote() {
        // The same owner test as in onViewCreated chooses which controller call refreshes the
        // note.
        if (UserSession.getInstance().isSessionActive() && note.getUserId() == UserSession.getInstance().getUser().getUserId()) {
            NotesController.getInstance().getMyUserNote(getActivity(), note);
        } else {
            NotesController.getInstance().getOtherUserNote(getActivity(), note);
        }

        if (UserSession.getInstance().isSessionActive()) {
            // The callback stores both lists in the fields and then draws the activity. The value
            // 10 matches the threshold used in the test below.
            NotesController.getInstance().getNoteActivity(getActivity(), note.getNoteId(), 10, new ActivityCallback() {
                @Override
                public void showActivity(List<Thank> thanks, List<Comment> comments) {


                    NoteFragment.this.thanks = thanks;
                    NoteFragment.this.comments = comments;


                    // The choice uses the note's counts, not the sizes of the lists. For example,
                    // 12 comments and 3 thanks give the split view, while 4 comments and 6 thanks
                    // give the merged view.
                    if (note.getCommentsCount() > 10 || note.getThanksCount() > 10) {
                        showSplitView();
                    } else {
                        showJoinView();
                    }
                }
            });
        } else {
            // With no session, both lists are empty, so showJoinView clears the activity area and
            // draws nothing in it.
            thanks = new ArrayList<Thank>();
            comments = new ArrayList<Comment>();

            showJoinView();

        }
    }

    /**
     * Only HTML for this note's id is saved; events for other notes are ignored.
     */
    public void onEvent(LoadHtmlEvent event) {
        if (event.getNoteId() == note.getNoteId()) {
            NotesController.getInstance().saveNoteUrl(getActivity(), note, event.getHtml());
        }
    }

    /**
     * The note is replaced only when the ids match. The adapter is then notified so getCount reads
     * the new page count, and updateUI redraws the header from the new note.
     */
    public void onEvent(UpdateNoteUIEvent event) {
        if (note.getNoteId() == event.getNote().getNoteId()) {
            note = event.getNote();

            noteWebViewPagerAdapter.notifyDataSetChanged();
            updateUI();
        }
    }

    /**
     * The split view lists only the comments. The thanks are summarized in the thank section with
     * avatars, and more comments are reached through CommentsListActivity.
     */
    private void showSplitView() {
        // The activity request may answer after the fragment has left its activity.
        if (!isAdded()) return;

        if (note.getCommentsCount() > 10) {
            loadMoreCommentsText.setVisibility(View.VISIBLE);
            loadMoreCommentsText.setText("+ " + getString(R.string.note_activity_comment_load));

            // The owner flag is computed once, when the listener is installed, and is captured for
            // CommentsListActivity.
            final boolean owner = UserSession.getInstance().isSessionActive() && note.getUserId() == UserSession.getInstance().getUser().getUserId();

            loadMoreCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(CommentsListActivity.getCallingIntent(getActivity(), note.getNoteId(), note.getCommentsCount(), owner));
                }
            });
        } else {
            loadMoreCommentsText.setVisibility(View.GONE);
        }

        this.showThankSection(true);

        // Earlier entries are cleared so that repeated refreshes do not stack rows.
        activityLayout.removeAllViews();

        for (final Comment comment : this.comments) {
            // This local inflater hides the li field and is taken from the current activity for
            // each comment.
            LayoutInflater li = getActivity().getLayoutInflater();
            View commentView = li.inflate(R.layout.item_comment_activity, null);

            activityLayout.addView(commentView);

            ImageView avatarImageView = ButterKnife.findById(commentView, R.id.user_avatar);
            Picasso.with(getActivity()).load(comment.getUserAvatarUrl()).into(avatarImageView);

            TextView bodyTextView = ButterKnife.findById(commentView, R.id.body);

            String time = TimeDurationStructure.getTime(comment.getCreatedAt(), getActivity().getResources());
            String username = comment.getUserUsername();
            // Worked example: username "ann", body "hi" and time "2m" give "ann hi 2m", 9
            // characters long. The username is bold over 0 to 3, the text colour covers 3 to 7 ("
            // hi "), and the time is smaller, in the time colour and bold over 7 to 9.
            String body = username + " " + comment.getBody() + " " + time;

            SpannableStringBuilder sb = new SpannableStringBuilder(body);

            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_text));
            RelativeSizeSpan rss = new RelativeSizeSpan(0.9f);
            ForegroundColorSpan fcs2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_time));
            StyleSpan bss2 = new StyleSpan(Typeface.BOLD);

            sb.setSpan(fcs, username.length(), body.length() - time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(bss, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(rss, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(fcs2, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(bss2, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            bodyTextView.setText(sb);

            commentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // A comment can be deleted by the note's owner or by the comment's author.
                    boolean canDelete = note.getUserId() == UserSession.getInstance().getUser().getUserId() || comment.getUserId() == UserSession.getInstance().getUser().getUserId();

                    // Item 0 fills the comment box with "@" and the username. Item 1 deletes the
                    // comment and refreshes through getNote. The labels come from the resource
                    // arrays.
                    builder.setItems(canDelete ? R.array.comment_delete_options : R.array.comment_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    newCommentEditText.setText("@" + comment.getUserUsername());
                                    break;
                                case 1:
                                    NotesController.getInstance().deleteComment(getActivity(), comment.getNoteId(), comment.getCommentId(), new NotesController.DeleteCommentCallback() {
                                        @Override
                                        public void deleteComment(int noteId, int commentId) {
                                            getNote();
                                        }
                                    });

                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });

        }

    }

    /**
     * Draws thanks and comments in one list, ordered by getTimestampOrder. For each timestamp,
     * isThisTimestampFromThank decides the row type, and the matching index advances. The indexes
     * stay in step with the lists only if getTimestampOrder uses up both lists in that same order.
     */
    private void showJoinView() {
        // The load-more text and the thank section are hidden before the guard below, so they are
        // hidden even when nothing is drawn.
        loadMoreCommentsText.setVisibility(View.GONE);

        this.showThankSection(false);

        activityLayout.removeAllViews();

        // This check runs after the list is cleared, so a detached fragment, or one without an
        // inflater, ends up with an empty activity area.
        if (li == null || !isAdded()) return;

        int thanksIndex = 0;
        int commentsIndex = 0;

        List<Long> timestamps = getTimestampOrder();

        for (long timestamp : timestamps) {
            if (isThisTimestampFromThank(timestamp)) {
                View thankView = li.inflate(R.layout.item_thank_activity, null);
                activityLayout.addView(thankView);

                ImageView avatarImageView = ButterKnife.findById(thankView, R.id.user_avatar);
                Picasso.with(getActivity()).load(thanks.get(thanksIndex).getUserAvatarUrl()).into(avatarImageView);

                TextView descriptionTextView = ButterKnife.findById(thankView, R.id.thank_description);
                TextView timeTextView = ButterKnife.findById(thankView, R.id.thank_time);

                String username = thanks.get(thanksIndex).getUserUsername();
                String kind = Note.getThankStringFromType(getActivity().getResources(), thanks.get(thanksIndex).getKind());

                // The spans assume the formatted text starts with the username and ends with the
                // kind. For example, if it came out as "bob said Wow" (12 characters), the bold
                // would cover 0 to 3, the text colour 3 to 12, and the second bold 9 to 12.
                String description = String.format(getString(R.string.note_activity_thank_description), username, kind);
                String time = TimeDurationStructure.getTime(thanks.get(thanksIndex).getCreatedAt(), getActivity().getResources());

                SpannableStringBuilder sb = new SpannableStringBuilder(description);

                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                StyleSpan bss2 = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan fcs = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_text));

                sb.setSpan(bss, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(fcs, username.length(), description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(bss2, description.length() - kind.length(), description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descriptionTextView.setText(sb);

                // The time goes in its own view and is bold and in the time colour across its
                // whole length.
                SpannableStringBuilder sb2 = new SpannableStringBuilder(time);

                StyleSpan bss3 = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_time));

                sb2.setSpan(bss3, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb2.setSpan(fcs2, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                timeTextView.setText(sb2);

                thanksIndex++;
            } else {
                View commentView = li.inflate(R.layout.item_comment_activity, null);

                activityLayout.addView(commentView);

                ImageView avatarImageView = ButterKnife.findById(commentView, R.id.user_avatar);
                Picasso.with(getActivity()).load(comments.get(commentsIndex).getUserAvatarUrl()).into(avatarImageView);

                TextView bodyTextView = ButterKnife.findById(commentView, R.id.body);

                String time = TimeDurationStructure.getTime(comments.get(commentsIndex).getCreatedAt(), getActivity().getResources());
                String username = comments.get(commentsIndex).getUserUsername();
                String body = username + " " + comments.get(commentsIndex).getBody() + " " + time;

                SpannableStringBuilder sb = new SpannableStringBuilder(body);

                StyleSpan bss = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan fcs = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_text));
                RelativeSizeSpan rss = new RelativeSizeSpan(0.9f);
                ForegroundColorSpan fcs2 = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.note_activity_time));
                StyleSpan bss2 = new StyleSpan(Typeface.BOLD);

                sb.setSpan(fcs, username.length(), body.length() - time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(bss, 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(rss, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(fcs2, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(bss2, body.length() - time.length(), body.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                bodyTextView.setText(sb);

                // The index is captured, but the listener reads the comments field when it is
                // clicked. So it uses whatever list the field holds at that moment, which a later
                // getNote may have replaced.
                final int finalCommentsIndex = commentsIndex;
                commentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        boolean canDelete = note.getUserId() == UserSession.getInstance().getUser().getUserId() || comments.get(finalCommentsIndex).getUserId() == UserSession.getInstance().getUser().getUserId();

                        builder.setItems(canDelete ? R.array.comment_delete_options : R.array.comment_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        newCommentEditText.setText("@" + comments.get(finalCommentsIndex).getUserUsername());
                                        break;
                                    case 1:
                                        NotesController.getInstance().deleteComment(getActivity(), comments.get(finalCommentsIndex).getNoteId(), comments.get(finalCommentsIndex).getCommentId(), new NotesController.DeleteCommentCallback() {
                                            @Override
                                            public void deleteComment(int noteId, int commentId) {
                                                getNote();
                                            }
                                        });

                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        builder.create().show();
                        return true;
                    }
                });

                commentsIndex++;
            }
        }

    }

    @OnClick(R.id.send_icon)
    void newComment() {
        // Empty text does nothing. Without a session, the attempt is logged to Flurry and the
        // access warning is shown.
        if (!newCommentEditText.getText().toString().isEmpty()) {
            if (!UserSession.getInstance().isSessionActive()) {
                FlurryAgent.logEvent("Open Explore tried to comment note");
                showAccesWarningDialog();
            } else {
                String newComment = newCommentEditText.getText().toString();
                // The box is cleared before the request is sent. After the controller reports the
                // new comment, getNote reloads the list.
                newCommentEditText.setText("");
                NotesController.getInstance().doComment(getActivity(), note.getNoteId(), newComment, new NotesController.CommentCallback() {
                    @Override
                    public void addComment(Comment comment) {
                        getNote();
                    }
                });
            }
        }
    }

    /**
     * Merges copies of both lists, so the fields are left unchanged. Each step takes the head with
     * the larger createdAt, and a tie goes to the thank. For example, thanks [50, 20] and comments
     * [40, 30] give [50, 40, 30, 20], so the result is newest first when both inputs are newest
     * first.
     */
    private List<Long> getTimestampOrder() {
        List<Long> timestamps = new ArrayList<Long>();

        List<Thank> thanks = new ArrayList<Thank>();
        thanks.addAll(this.thanks);

        List<Comment> comments = new ArrayList<Comment>();
        comments.addAll(this.comments);

        while (!thanks.isEmpty() || !comments.isEmpty()) {
            if (thanks.isEmpty()) {
                timestamps.add(comments.get(0).getCreatedAt());
                comments.remove(0);
            } else if (comments.isEmpty()) {
                timestamps.add(thanks.get(0).getCreatedAt());
                thanks.remove(0);
            } else {
                if (thanks.get(0).getCreatedAt() < comments.get(0).getCreatedAt()) {
                    timestamps.add(comments.get(0).getCreatedAt());
                    comments.remove(0);
                } else {
                    timestamps.add(thanks.get(0).getCreatedAt());
                    thanks.remove(0);
                }
            }
        }

        return timestamps;
    }

    /**
     * The type is decided by value alone: any timestamp equal to some thank's createdAt counts as
     * a thank.
     */
    private boolean isThisTimestampFromThank(long timestamp) {
        for (Thank thank : this.thanks) {
            if (thank.getCreatedAt() == timestamp) return true;
        }

        return false;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this fragment's menu becomes visible and it has an activity, the action bar shows
        // the note title and the author prefix followed by the username.
        if (menuVisible && getActivity() != null) {
            getActivity().getActionBar().setTitle(note.getTitle());
            getActivity().getActionBar().setSubtitle(getString(R.string.note_author_prefix) + " " + note.getUserUsername());
        }
    }

    private void updateUI() {

        // A SingleNoteActivity host also gets the note, so it can fill in its own action bar.
        if (getActivity() instanceof SingleNoteActivity) {
            ((SingleNoteActivity) getActivity()).setActionBarInfo(note);
        }

        //Author info
        if (UserSession.getInstance().isSessionActive() && note.getUserId() == UserSession.getInstance().getUser().getUserId()) {
            // The owner sees no follow button. Other viewers see unfollow or follow depending on
            // whether they already follow the author.
            followButton.setVisibility(View.GONE);
        } else if (note.isUserFollowing()) {
            showUnfollowButton();
        } else {
            showFollowButton();
        }
        Picasso.with(getActivity()).load(note.getUserAvatarUrl()).into(authorAvatarImageView);
        authorUsernameTextView.setText(note.getUserUsername());
        // Reads as the author's note count, a label, and then the author's city.
        authorInfoTextView.setText(note.getUserNotesCount() + " " + getString(R.string.note_author_info) + " " + note.getUserCity());
        // The private marker is only ever made visible here, never hidden again.
        if (note.isPrivate()) privateLayout.setVisibility(View.VISIBLE);

        noteTitleTextView.setText(note.getTitle());

        String[] tags = note.getTags();
        if (tags != null && tags.length > 0) {
            // Tags ["x", "y"] give "#x, #y". A null or empty array hides the tags view, and this
            // method does not show it again.
            noteTagsTextView.setText("#" + TextUtils.join(", #", tags));
        } else {
            noteTagsTextView.setVisibility(View.GONE);
        }

        statsTextView.setText(note.getViewsCount() + " " + getString(R.string.note_views_count));

        timeTextView.setText(note.getStringTime());

        // With zero comments, both comment views are hidden, and this method does not make them
        // visible again later.
        if (note.getCommentsCount() == 0) {
            commentsTextView.setVisibility(View.GONE);
            commentsImageView.setVisibility(View.GONE);
        } else {
            commentsTextView.setText(note.getCommentsCount() + " " + getString(R.string.note_comments_count));
        }
    }

    /**
     * The isAdded guard is needed because this runs from network callbacks that may arrive after
     * the fragment has left its activity. Each call installs a new follow listener.
     */
    private void showFollowButton() {
        if (isAdded()) {
            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_note_button_background));
            followButtonText.setText(getString(R.string.note_follow_button));
            followButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.note_follow_button_image));
            followButton.setOnClickListener(new FollowButtonClickListener(true));
        }
    }

    /**
     * Mirrors showFollowButton, showing the unfollow style and a listener that unfollows.
     */
    private void showUnfollowButton() {
        if (isAdded()) {
            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_note_button_background));
            followButtonText.setText(getString(R.string.note_unfollow_button));
            followButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.note_unfollow_button_image));
            followButton.setOnClickListener(new FollowButtonClickListener(false));
        }
    }

    /**
     * With show true: no thanks in the list hides the section; one thank gives "<user> said
     * thanks"; more than one gives "<user> and <n more> said thanks". The count n is
     * note.getThanksCount() minus 1, not the list size. With show false, the section is always
     * hidden.
     */
    private void showThankSection(boolean show) {
        if (show) {
            if (this.thanks.size() == 0) {
                thankSecionLayout.setVisibility(View.GONE);
            } else {
                if (this.thanks.size() == 1) {
                    SpannableStringBuilder sb = new SpannableStringBuilder(this.thanks.get(0).getUserUsername() + " " + getString(R.string.note_activity_thank_description_said_thanks));
                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, this.thanks.get(0).getUserUsername().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    thankSectionTextView.setText(sb);
                } else {
                    String username = this.thanks.get(0).getUserUsername();
                    String and = getString(R.string.note_activity_thank_description_and);
                    String more = String.format(getString(R.string.note_activity_thank_description_more), note.getThanksCount() - 1);
                    // This local string is named thanks and hides the list field, which is why the
                    // list is reached through this.thanks.
                    String thanks = getString(R.string.note_activity_thank_description_said_thanks);

                    String thankText = username + " " + and + " " + more + " " + thanks;

                    SpannableStringBuilder sb = new SpannableStringBuilder(thankText);

                    sb.setSpan(new StyleSpan(Typeface.BOLD), 0, username.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new StyleSpan(Typeface.BOLD), username.length() + and.length() + 1, username.length() + and.length() + more.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    thankSectionTextView.setText(sb);
                }

                thankSecionLayout.setVisibility(View.VISIBLE);
                // Tapping the section opens ThanksListActivity with the note id and the total
                // thanks count.
                thankSecionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ThanksListActivity.getCallingIntent(getActivity(), note.getNoteId(), note.getThanksCount()));
                    }
                });

                // Fills avatar slots from the last child backwards, for as many slots as
                // min(childCount, thanks.size()), so thanks[0] lands in the last child. For
                // example, 5 children and 2 thanks fill child 4 and child 3. Any child that is
                // reached must be an ImageView, and slots that are not reached keep their earlier
                // visibility.
                int j = 0;
                for (int i = thankAvatarsLayout.getChildCount() - 1; i >= thankAvatarsLayout.getChildCount() - Math.min(thankAvatarsLayout.getChildCount(), this.thanks.size()); i--) {
                    thankAvatarsLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(this.thanks.get(j).getUserAvatarUrl()).into((ImageView) thankAvatarsLayout.getChildAt(i));
                    j++;
                }
            }
        } else {
            thankSecionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Long press on a page opens the thanks screen. The result comes back to onActivityResult with
     * request code THANK_RESULT.
     */
    @OnLongClick(R.id.pager)
    boolean longClickThankWebView() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, note);
            startActivityForResult(thanksIntent, THANK_RESULT);
        } else {
            FlurryAgent.logEvent("Open Explore tried to like note");
            showAccesWarningDialog();
        }
        // Always returns true, so the injector's listener reports the long press as consumed.
        return true;
    }

    /**
     * Share uses the same request code as thanks, so a RESULT_OK from the share screen is also
     * saved as a thank in onActivityResult.
     */
    @OnClick(R.id.share_note_button)
    void clickShareButton() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent shareIntent = ThanksShareActivity.getCallingIntent(getActivity(), false, note);
            startActivityForResult(shareIntent, THANK_RESULT);
        } else {
            FlurryAgent.logEvent("Open Explore tried to share note");
            showAccesWarningDialog();
        }
    }

    /**
     * Behaves the same as clickShareButton, including the shared request code.
     */
    @OnClick(R.id.bottom_share_button)
    void clickShareBottomButton() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent shareIntent = ThanksShareActivity.getCallingIntent(getActivity(), false, note);
            startActivityForResult(shareIntent, THANK_RESULT);
        } else {
            FlurryAgent.logEvent("Open Explore tried to share note");
            showAccesWarningDialog();
        }
    }

    /**
     * Starts the thanks screen for a result. The same code runs for clickSayThanksFor and for the
     * long press on the pager.
     */
    @OnClick(R.id.bottom_thanks_button)
    void clickThankBottomButton() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, note);
            startActivityForResult(thanksIntent, THANK_RESULT);
        } else {
            FlurryAgent.logEvent("Open Explore tried to like note");
            showAccesWarningDialog();
        }
    }

    @OnClick(R.id.say_thanks_for)
    void clickSayThanksFor() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, note);
            startActivityForResult(thanksIntent, THANK_RESULT);
        } else {
            FlurryAgent.logEvent("Open Explore tried to like note");
            showAccesWarningDialog();
        }
    }

    /**
     * Opens the author's gallery through the activity. The avatar tap below does exactly the same.
     */
    @OnClick({R.id.author_username})
    void clickUsername() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent intent = GalleryActivity.getCallingIntent(getActivity(), note.getUserId(), note.getUserUsername());
            getActivity().startActivity(intent);
        } else {
            FlurryAgent.logEvent("Open Explore tried to access user profile");
            showAccesWarningDialog();
        }
    }

    @OnClick({R.id.author_avatar})
    void clickAvatar() {
        if (UserSession.getInstance().isSessionActive()) {
            Intent intent = GalleryActivity.getCallingIntent(getActivity(), note.getUserId(), note.getUserUsername());
            getActivity().startActivity(intent);
        } else {
            FlurryAgent.logEvent("Open Explore tried to access user profile");
            showAccesWarningDialog();
        }
    }

    @OnClick(R.id.note_overflow)
    void openOverflow() {
        if (UserSession.getInstance().isSessionActive()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Owner dialog positions map to: 0 save, 1 share, 2 thanks, 3 edit text, 4 style, 5
            // settings, 6 delete, 7 copy the shortened URL. The array's order has to match these
            // cases.
            if (note.getUserId() == UserSession.getInstance().getUser().getUserId()) {
                builder.setItems(R.array.my_note_actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                NoteImageUtils.saveNoteToGallery(getActivity(), note);
                                break;
                            case 1:
                                // Share and thanks here pass the note that NotesController.getNote
                                // returns for this id and type, not the field, and they are
                                // started with no request for a result.
                                Intent shareIntent = ThanksShareActivity.getCallingIntent(getActivity(), false, NotesController.getInstance().getNote(getActivity(), note.getNoteId(), note.getType()));
                                getActivity().startActivity(shareIntent);
                                break;
                            case 2:
                                Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, NotesController.getInstance().getNote(getActivity(), note.getNoteId(), note.getType()));
                                getActivity().startActivity(thanksIntent);
                                break;
                            case 3:
                                Intent editTextIntent = WriteNoteActivity.getCallingIntent(getActivity(), note);
                                startActivity(editTextIntent);
                                break;
                            case 4:
                                Intent styleIntent = StyleNoteActivity.getCallingIntent(getActivity(), note);
                                startActivity(styleIntent);
                                break;
                            case 5:
                                Intent settingsIntent = PublishNoteActivity.getCallingIntent(getActivity(), note);
                                startActivity(settingsIntent);
                                break;
                            case 6:
                                // Unlike the delete in the options menu, the activity stays open
                                // after this delete.
                                NotesController.getInstance().deleteNote(getActivity(), note);
                                break;
                            case 7:
                                ClipboardManager.copyToClipboard(getActivity(), note.getShortenedUrl());
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                // Other users' dialog positions map to: 0 save, 1 favorite toggle, 2 share, 3
                // thanks, 4 copy the image URL. The array is chosen by favorite state, so only the
                // label at position 1 is expected to differ.
                builder.setItems(note.isFavorite() ? R.array.others_favorite_note_actions : R.array.others_note_actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                NoteImageUtils.saveNoteToGallery(getActivity(), note);
                                break;
                            case 1:
                                if (!note.isFavorite()) {
                                    FavoriteController.getInstance().createFavorite(getActivity(), note, new FavoriteCallback() {
                                        @Override
                                        public void makeFavorite() {
                                            // Only the note's flag changes here; the options-menu
                                            // title is not updated from this dialog.
                                            note.setFavorite(true);
                                        }
                                    });
                                } else {
                                    FavoriteController.getInstance().destroyFavorite(getActivity(), note, new FavoriteCallback() {
                                        @Override
                                        public void makeFavorite() {
                                            note.setFavorite(false);
                                        }
                                    });
                                }
                                break;
                            case 2:
                                Intent shareIntent = ThanksShareActivity.getCallingIntent(getActivity(), false, NotesController.getInstance().getNote(getActivity(), note.getNoteId(), note.getType()));
                                startActivity(shareIntent);
                                break;
                            case 3:
                                Intent thanksIntent = ThanksShareActivity.getCallingIntent(getActivity(), true, NotesController.getInstance().getNote(getActivity(), note.getNoteId(), note.getType()));
                                startActivity(thanksIntent);
                                break;
                            case 4:
                                // This uses the platform clipboard and copies the image URL,
                                // whereas the owner's position 7 copies the shortened URL through
                                // the app's helper.
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(getString(R.string.note_clipboard_message), note.getImageUrl());
                                clipboard.setPrimaryClip(clip);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            builder.create().show();
        } else {
            showAccesWarningDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // THANK_RESULT is shared by all thank and share launches here. The note saved is the one
        // returned in the result, which shadows the field.
        if (resultCode == Activity.RESULT_OK && requestCode == THANK_RESULT) {
            // data must carry the "note" and "kind" extras. A missing kind reads as 0.
            Note note = (Note) data.getSerializableExtra("note");
            int kind = data.getIntExtra("kind", 0);

            NotesController.getInstance().saveNoteThank(getActivity(), note, kind, note.getThanksCount());
        }
    }

    /**
     * Toggles according to the current flag. The menu title and the note's flag change only inside
     * the callback, after the controller reports back, and favoriteMenuItem must already be set by
     * then.
     */
    void makeFavorite() {
        if (!note.isFavorite()) {
            FavoriteController.getInstance().createFavorite(getActivity(), note, new FavoriteCallback() {
                @Override
                public void makeFavorite() {
                    favoriteMenuItem.setTitle(getString(R.string.note_action_9_reverse));
                    NoteFragment.this.note.setFavorite(true);
                }
            });
        } else {
            FavoriteController.getInstance().destroyFavorite(getActivity(), note, new FavoriteCallback() {
                @Override
                public void makeFavorite() {
                    favoriteMenuItem.setTitle(getString(R.string.note_action_9));
                    NoteFragment.this.note.setFavorite(false);
                }
            });
        }
    }

    /**
     * follow being true means a tap follows the author, and false means it unfollows. The button
     * switches to its new state before the request and goes back on error, and it stays disabled
     * in between so repeated taps send nothing.
     */
    private class FollowButtonClickListener implements View.OnClickListener {

        private boolean follow;

        public FollowButtonClickListener(boolean follow) {
            this.follow = follow;
        }

        @Override
        public void onClick(View v) {
            if (this.follow) {
                if (!UserSession.getInstance().isSessionActive()) {
                    showAccesWarningDialog();
                } else {
                    showUnfollowButton();
                    followButton.setEnabled(false);
                    UsersController.getInstance().follow(getActivity(), note.getUserId(), note.getUserUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
                        @Override
                        public void onSuccess(BaseApiResponse response) {
                            followButton.setEnabled(true);
                            // After a successful follow, the controller records that the note's
                            // author is now followed.
                            NotesController.getInstance().updateUserNoteFollowing(getActivity(), note, true);
                        }

                        @Override
                        public void onError(RetrofitError retrofitError) {
                            // On error the follow style comes back, so the button again matches
                            // the actual state.
                            showFollowButton();
                            followButton.setEnabled(true);
                        }
                    });
                }
            } else {
                // The unfollow branch runs without a session check, unlike the follow branch.
                showFollowButton();
                followButton.setEnabled(false);
                UsersController.getInstance().unfollow(getActivity(), note.getUserId(), note.getUserUsername(), new BaseController.ApiResponseCallback<BaseApiResponse>() {
                    @Override
                    public void onSuccess(BaseApiResponse response) {
                        followButton.setEnabled(true);
                        NotesController.getInstance().updateUserNoteFollowing(getActivity(), note, false);
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        showUnfollowButton();
                        followButton.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * notePressed is set before the check, so even a call that changes nothing stops the
     * TimerTask. The bars change only when the action bar's state differs from the target. For
     * example, fullScreen true with the bar showing hides it, while fullScreen true with the bar
     * already hidden does nothing.
     */
    private void setFullScreen(boolean fullScreen) {
        notePressed = true;
        if (getActivity() != null && getActivity().getActionBar() != null && getActivity().getActionBar().isShowing() != !fullScreen) {
            if (fullScreen) {
                getActivity().getActionBar().hide();
                // The bottom buttons slide down by their own height over 190 ms, and they slide
                // back to 0 over 160 ms.
                bottomButtons.animate().translationY(bottomButtons.getHeight()).setDuration(190);
            } else {
                getActivity().getActionBar().show();
                bottomButtons.animate().translationY(0).setDuration(160);
            }
        }
    }

    /**
     * Sleeps 2000 ms off the UI thread. onPostExecute then runs on the UI thread and enters full
     * screen only if nothing has called setFullScreen in the meantime.
     */
    public class TimerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!notePressed)
                setFullScreen(true);
        }
    }

    private void setTouchEvents() {

        // Returning false for DOWN, UP and MOVE lets the scroll view still scroll while the state
        // is tracked.
        noteScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LAST_ACTION = event.getActionMasked();
                        break;
                    case MotionEvent.ACTION_UP:
                        CURRENT_STATE = STATE_QUIET;

                        // A tap is an UP whose previous action was DOWN, and it flips the bars:
                        // shown goes to hidden, hidden goes to shown.
                        if (LAST_ACTION == MotionEvent.ACTION_DOWN) {
                            if (getActivity().getActionBar().isShowing()) {
                                setFullScreen(true);
                            } else {
                                setFullScreen(false);
                            }
                        }

                        LAST_ACTION = event.getActionMasked();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        switch (CURRENT_STATE) {
                            // The first MOVE only records where the drag starts; no direction is
                            // known yet.
                            case STATE_QUIET: {
                                CURRENT_STATE = STATE_MOVING;

                                firstPointMoving = event.getY();
                                lastPointMoving = firstPointMoving;
                                break;
                            }
                            case STATE_MOVING: {
                                // The second MOVE sets the direction by comparing with the start.
                                // An equal Y counts as up.
                                CURRENT_STATE = event.getY() > firstPointMoving ? STATE_MOVING_DOWN : STATE_MOVING_UP;
                                lastPointMoving = event.getY();
                                break;
                            }
                            case STATE_MOVING_DOWN: {
                                // While moving down, every further downward step shows the bars. A
                                // step that is not lower restarts the drag from here.
                                if (event.getY() > lastPointMoving) {
                                    lastPointMoving = event.getY();
                                    setFullScreen(false);
                                } else {
                                    CURRENT_STATE = STATE_MOVING;

                                    firstPointMoving = event.getY();
                                    lastPointMoving = firstPointMoving;
                                }
                                break;
                            }
                            case STATE_MOVING_UP: {
                                // While moving up, full screen is entered once the total rise from
                                // the start is more than minMovement. For example, a start at 400
                                // followed by moves to 380, 360 and 340 gives a diff of -60, and
                                // 60 is more than 50. A step that is not higher restarts the drag.
                                if (event.getY() < lastPointMoving) {
                                    lastPointMoving = event.getY();

                                    float diffY = lastPointMoving - firstPointMoving;

                                    if (Math.abs(diffY) > minMovement) {
                                        setFullScreen(true);
                                    }
                                } else {
                                    CURRENT_STATE = STATE_MOVING;

                                    firstPointMoving = event.getY();
                                    lastPointMoving = firstPointMoving;
                                }
                                break;
                            }
                        }
                        LAST_ACTION = event.getActionMasked();
                        break;
                    default:
                        // Other actions are consumed
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * A userId of -1 marks the owner's own note and chooses the own-note HTML request. Pages are
     * requested with 1-based numbers, position + 1.
     */
    class NoteWebViewPagerAdapter extends PagerAdapter {

        private int userId, noteId;

        public NoteWebViewPagerAdapter(int userId, int noteId) {
            this.userId = userId;
            this.noteId = noteId;
        }

        public NoteWebViewPagerAdapter(int noteId) {
            this.userId = -1;
            this.noteId = noteId;
        }

        @Override
        public int getCount() {
            return note.getPagesCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final NoteWebView noteWebView = new NoteWebView(container.getContext());
            if (note.getCollectionBackground() != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
                // null background leaves the web view's default.
                noteWebView.setBackgroundColor(Color.parseColor(note.getCollectionBackground()));
            }
            noteWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Once the page has loaded, the pager's height is set to the page's content
                    // height twice, after 200 ms and after 500 ms. So growth that happens after
                    // the first measure is still applied.
                    new SetHeightTask(NoteFragment.this, noteWebView).execute(200);
                    new SetHeightTask(NoteFragment.this, noteWebView).execute(500);
                }
            });
            noteWebView.setTag(position);

            BaseController.ApiResponseCallback<NoteResponse> apiResponseCallback = new BaseController.ApiResponseCallback<NoteResponse>() {

                @Override
                public void onSuccess(NoteResponse response) {
                    noteWebView.updateWithHTML(response.getNoteHTML());
                }

                // On error the page keeps whatever it had, which is nothing for a new web view.
                @Override
                public void onError(RetrofitError retrofitError) {
                }
            };
            if (userId == -1) {
                NotesController.getInstance().getMyUserNoteHTML(noteId, position + 1, apiResponseCallback);
            } else {
                NotesController.getInstance().getOtherUserNoteHTML(userId, noteId, position + 1, apiResponseCallback);
            }

            container.addView(noteWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The page takes every touch, so the pager never sees a long press; it is passed on to
            // the pager's long click here.
            final GestureDetector longPressDetector = new GestureDetector(container.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    viewPager.performLongClick();
                }
            });

            noteWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector sees every event first. Because this listener returns true, the
                    // page itself gets no touch events, so the long press is detected here
                    // instead.
                    longPressDetector.onTouchEvent(event);
                    final int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            LAST_ACTION = event.getActionMasked();
                            break;
                        // Only DOWN and UP are tracked here, with the same tap rule as the scroll
                        // view; MOVE does not drive the drag states on a page.
                        case MotionEvent.ACTION_UP:
                            CURRENT_STATE = STATE_QUIET;

                            if (LAST_ACTION == MotionEvent.ACTION_DOWN) {
                                if (getActivity().getActionBar().isShowing()) {
                                    setFullScreen(true);
                                } else {
                                    setFullScreen(false);
                                }
                            }

                            LAST_ACTION = event.getActionMasked();
                            break;
                    }
                    return true;
                }
            });
            return noteWebView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the web view that instantiateItem returned, so removing it from the
            // container frees its slot.
            container.removeView((NoteWebView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity works because instantiateItem returns the view itself as the key.
            return view == o;
        }
    }

    /**
     * Implemented inline in getNote, where it receives the fetched thanks and comments.
     */
    public interface ActivityCallback {
        public void showActivity(List<Thank> thanks, List<Comment> comments);
    }

    /**
     * Implemented inline in makeFavorite and openOverflow, where it sets the note's favorite flag
     * and, in makeFavorite, also updates the menu title.
     */
    public interface FavoriteCallback {
        public void makeFavorite();
    }

}
