/*
 * Lets the user pick where to share a note and then carries out the share. Eight cells, each an
 * icon plus a checkbox, sit inside four injected row layouts: five networks are posted through
 * NotesController and three on-device targets (Instagram, WhatsApp, mail) receive the image by
 * intent. Tapping a network whose UserSession account is off unchecks it again and opens that
 * network's settings screen for a result, while the three on-device targets exclude each other.
 * The ShareNoteManager singleton keeps a per-network clicked flag across that round trip, so
 * onActivityResult can check the row again once the account is on. On the menu action,
 * requestShareNote posts the checked networks in one call, then hands the full-size image loaded
 * in onCreate to at most one on-device app, or returns to MainActivity.
 */
package com.telvibex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.FacebookPagesActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.PackageCkecker;
import com.telvibex.java.util.ShareNoteManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import retrofit.RetrofitError;

public class ShareNoteFragment extends BaseFragment {

	/**
	 * Filled by ShareNoteFragment$$ViewInjector.inject, which throws if any of these ids is absent
	 * from the searched view.
	 */
	@InjectView(R.id.share_text_edittext)
	public EditText shareTextEditText;
	@InjectView(R.id.preview_imageview)
	public ImageView previewImageView;

	/**
	 * Each row holds two cells with the same column and checkbox ids, which is why
	 * setupUIShareSocialNetworks searches inside a row rather than from the root.
	 */
	@InjectView(R.id.sharenote_row1_lyt)
	public ViewGroup shareRow1Layout;
	@InjectView(R.id.sharenote_row2_lyt)
	public ViewGroup shareRow2Layout;
	@InjectView(R.id.sharenote_row3_lyt)
	public ViewGroup shareRow3Layout;
	@InjectView(R.id.sharenote_row4_lyt)
	public ViewGroup shareRow4Layout;

	/**
	 * Cells inside the rows, assigned in setupUIShareSocialNetworks and null before onCreateView
	 * runs; every checkbox helper below looks up sharenote_checkbox and sharenote_image within one
	 * of these.
	 */
	protected LinearLayout shareEvernoteLayout;
	protected LinearLayout shareTumblrLayout;
	protected LinearLayout shareFacebookLayout;
	protected LinearLayout shareTwitterLayout;
	protected LinearLayout shareFacebookPagesLayout;
	protected LinearLayout shareInstagramLayout;
	protected LinearLayout shareWhatsappLayout;
	protected LinearLayout shareMailLayout;

	/**
	 * Localized name of the network to preselect, compared in onActivityCreated against the
	 * publishnote_* strings.
	 */
	protected String defaultMethod;

	/**
	 * onActivityResult returns to MainActivity in a new task for these three codes whatever the
	 * result code; the network settings screens are started with 32 to 35, which take the default
	 * branch, and with FacebookActivity.REQUEST_CODE_FACEBOOK.
	 */
	public static final int REQUEST_CODE_PUBLISH_INSTAGRAM = 5;
	public static final int REQUEST_CODE_PUBLISH_WHATSAPP = 6;
	public static final int REQUEST_CODE_PUBLISH_MAIL = 7;

	protected Note note;
	protected static String currentSelected;
	private static final String TAG = ShareNoteFragment.class.getSimpleName();

	private ArrayList<String> noteTags;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local would let it be
     * collected before the bitmap arrives, and onDestroy needs the same instance to cancel the
     * request.
     */
    private Target target;
    /**
     * Full-size image from note.getFullImageUrl, read by shareToInstagram, shareToWhatsapp and
     * shareToMail; it stays null while loading and after a failed load, which the first two turn
     * into an error toast.
     */
    private Bitmap instagramBitmap;
	/**
	 * defaultMethod should be non-null, since onActivityCreated calls equals on it; onCreate reads
	 * both values back under the same keys, note and method.
	 */
	public static ShareNoteFragment newInstance(Note note, String defaultMethod) {
		ShareNoteFragment shareNoteFragment = new ShareNoteFragment();
		Bundle args = new Bundle();
		args.putSerializable("note", note);
		args.putString("method", defaultMethod);
		shareNoteFragment.setArguments(args);
		return shareNoteFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
        case REQUEST_CODE_PUBLISH_INSTAGRAM:
			startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
			break;
		case REQUEST_CODE_PUBLISH_WHATSAPP:
			startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
			break;
		case REQUEST_CODE_PUBLISH_MAIL:
			startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
			break;
		default:
			break;
		}

		// Each network's ShareNoteManager flag is toggled on click, before its account screen
		// opens. A set flag therefore means the user asked for that network, and it is re-checked
		// here once UserSession reports it enabled. For Facebook a result code equal to its request
		// code also counts as asking.
		if ((ShareNoteManager.getInstance().isClickFB()
                || resultCode == FacebookActivity.REQUEST_CODE_FACEBOOK) && UserSession.getInstance().isFacebookEnabled()) {
			// None of these blocks unchecks a row: if the account is still off, the row stays as
			// handleSocialNetworkWasChecked left it, unchecked.
			int socialNetworkNameColor = getResources().getColor(R.color.blue_facebook);
			int enabledIconResource = R.drawable.share_icon_facebook_enabled;
			enableCheckBoxState(shareFacebookLayout, enabledIconResource, socialNetworkNameColor);
		}

		if (
                ShareNoteManager.getInstance().isClickFBPages()
                        && UserSession.getInstance().isFacebookPagesEnabled()) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_facebook);
			int enabledIconResource = R.drawable.share_icon_facebook_pages_enabled;
			enableCheckBoxState(shareFacebookPagesLayout, enabledIconResource,
					socialNetworkNameColor);
		}

		if (ShareNoteManager.getInstance().isClickTumblr()&& UserSession.getInstance().isTumblrEnabled()) {
			int socialNetworkNameColor = getResources().getColor(R.color.black_tumblr);
			int enabledIconResource = R.drawable.share_icon_tumblr_enabled;
			enableCheckBoxState(shareTumblrLayout, enabledIconResource, socialNetworkNameColor);
		}

		if (ShareNoteManager.getInstance().isClickTwitter()
                && UserSession.getInstance().isTwitterEnabled()) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_twitter);
			int enabledIconResource = R.drawable.share_icon_twitter_enabled;
			enableCheckBoxState(shareTwitterLayout, enabledIconResource, socialNetworkNameColor);
		}

		if (ShareNoteManager.getInstance().isClickEvernote()
                && UserSession.getInstance().isEvernoteEnabled()) {
			int socialNetworkNameColor = getResources().getColor(R.color.green_evernote);
			int enabledIconResource = R.drawable.share_icon_evernote_enabled;
			enableCheckBoxState(shareEvernoteLayout, enabledIconResource, socialNetworkNameColor);
		}

		Log.d("REQUEST CODE", "CODE " + requestCode);
		Log.d("RESULT CODE", "CODE " + resultCode);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_share_note, menu);
		// Retrieve the share menu item
		final MenuItem goToShareItem = menu.findItem(R.id.action_go_to_share);
		// Retrieve the action-view from menu
		View goToPublishActionView = goToShareItem.getActionView();

		// Forward clicks on the action view to the share item
		goToPublishActionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A menu item with a custom action view does not deliver taps to
				// onOptionsItemSelected by itself, so this listener routes them through the same
				// switch and on to requestShareNote.
				onOptionsItemSelected(goToShareItem);
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_go_to_share:
			requestShareNote();
			break;
		default:
			break;
		}
		return false;
	}

    @Override
    protected int getLayoutId() {
        // Layout resource supplied to BaseFragment; its view tree must contain the six injected
        // ids or injection throws.
        return R.layout.fragment_share_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which is what puts the share action in the
		// menu.
		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		note = (Note) bundle.getSerializable("note");
		defaultMethod = bundle.getString("method");

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                instagramBitmap = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                // Leaves instagramBitmap null, so shareToInstagram and shareToWhatsapp later
                // report error_creating_image instead of sending.
                Crashlytics.log(Log.ERROR, "ShareNoteFragment", "Error loading bitmap. Url: " + note.getFullImageUrl());
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };
        // The load starts here, in onCreate, so the bitmap can arrive while the user is still
        // picking targets; the share methods use whatever instagramBitmap holds at tap time.
        Picasso.with(getActivity())
                .load(note.getFullImageUrl())
                .into(target);
    }

    @Override
    public void onDestroy() {
        // Only onCreate starts the load, so it is cancelled only when the fragment ends: a
        // network's settings screen or leaving the app doesn't lose the image.
        Picasso.with(getActivity()).cancelRequest(target);
        super.onDestroy();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupUIShareSocialNetworks dereferences the injected row layouts, so it relies on them
		// being set by the time super.onCreateView returns; onActivityCreated and onActivityResult
		// then adjust the checkbox states it leaves.
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		setupUIShareSocialNetworks();
		updateNoteImagePreview();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView has filled the cell fields. A default that matches a network
		// checks its row without consulting UserSession and sets its ShareNoteManager flag to
		// true, so after a settings round trip onActivityResult keeps the row checked once the
		// account is on. Example: a method equal to getString(R.string.publishnote_twitter) checks
		// the Twitter row in blue_twitter and sets isClickTwitter.
		if (defaultMethod.equals(getString(R.string.publishnote_facebook))) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_facebook);
			int enabledIconResource = R.drawable.share_icon_facebook_enabled;
			enableCheckBoxState(shareFacebookLayout, enabledIconResource, socialNetworkNameColor);
            ShareNoteManager.getInstance().setIsClickFB(true);
		} else if (defaultMethod.equals(getString(R.string.publishnote_facebook_pages))) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_facebook);
			int enabledIconResource = R.drawable.share_icon_facebook_pages_enabled;
			enableCheckBoxState(shareFacebookPagesLayout, enabledIconResource, socialNetworkNameColor);
            ShareNoteManager.getInstance().setIsClickFBPages(true);
		} else if (defaultMethod.equals(getString(R.string.publishnote_twitter))) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_twitter);
			int enabledIconResource = R.drawable.share_icon_twitter_enabled;
			enableCheckBoxState(shareTwitterLayout, enabledIconResource, socialNetworkNameColor);
            ShareNoteManager.getInstance().setIsClickTwitter(true);
        } else if (defaultMethod.equals(getString(R.string.publishnote_evernote))) {
			int socialNetworkNameColor = getResources().getColor(R.color.green_evernote);
			int enabledIconResource = R.drawable.share_icon_evernote_enabled;
			enableCheckBoxState(shareEvernoteLayout, enabledIconResource, socialNetworkNameColor);
            ShareNoteManager.getInstance().setIsClickEvernote(true);
        } else if (defaultMethod.equals(getString(R.string.publishnote_tumblr))) {
			int socialNetworkNameColor = getResources().getColor(R.color.black_tumblr);
			int enabledIconResource = R.drawable.share_icon_tumblr_enabled;
			enableCheckBoxState(shareTumblrLayout, enabledIconResource, socialNetworkNameColor);
            ShareNoteManager.getInstance().setIsClickTumblr(true);
        } else if (defaultMethod.equals(getString(R.string.publishnote_instagram))) {
			int socialNetworkNameColor = getResources().getColor(R.color.blue_instagram);
			int enabledIconResource = R.drawable.share_icon_instagram_enabled;
			enableCheckBoxState(shareInstagramLayout, enabledIconResource, socialNetworkNameColor);
		}
	}

	protected void setupUIShareSocialNetworks() {
		// Four rows by two columns: row 1 Facebook and Twitter, row 2 Facebook Pages and Evernote,
		// row 3 Tumblr and Instagram, row 4 WhatsApp and mail. Moving a cell means changing both
		// the row and the column id here.
		shareFacebookLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column1_lyt);
		shareTwitterLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column2_lyt);
		shareFacebookPagesLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column1_lyt);
		shareEvernoteLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column2_lyt);
		shareTumblrLayout = (LinearLayout) shareRow3Layout.findViewById(R.id.sharenote_column1_lyt);
		shareInstagramLayout = (LinearLayout) shareRow3Layout.findViewById(R.id.sharenote_column2_lyt);
		shareWhatsappLayout = (LinearLayout) shareRow4Layout.findViewById(R.id.sharenote_column1_lyt);
		shareMailLayout = (LinearLayout) shareRow4Layout.findViewById(R.id.sharenote_column2_lyt);

		// Every cell gets its label, disabled icon and one listener shared by the icon and the
		// checkbox. Tapping the checkbox flips its checked state before the listener runs, so the
		// handlers read the state the user just chose.
		setUIShareSocialNetwork(shareFacebookLayout, R.drawable.share_icon_facebook_disabled,
				R.string.publishnote_facebook,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean socialNetworkSessionEnabled =
                                UserSession.getInstance().isFacebookEnabled();
						int socialNetworkNameColor =
                                getResources().getColor(R.color.blue_facebook);
						int enabledIconResource = R.drawable.share_icon_facebook_enabled;
						int disabledIconResource = R.drawable.share_icon_facebook_disabled;
                        // The flag flips on every tap, including taps that uncheck the row, so two
                        // taps leave it where it began.
                        ShareNoteManager.getInstance().setIsClickFB(
                                !ShareNoteManager.getInstance().isClickFB());
						// onActivityResult also matches the Facebook request code against the
						// result code.
						handleSocialNetworkWasChecked(
                                shareFacebookLayout,
                                socialNetworkSessionEnabled,
                                R.string.publishnote_facebook,
                                FacebookActivity.class,
								socialNetworkNameColor,
                                enabledIconResource,
                                disabledIconResource,
                                FacebookActivity.REQUEST_CODE_FACEBOOK);
					}
				});

		setUIShareSocialNetwork(shareTwitterLayout, R.drawable.share_icon_twitter_disabled,
				R.string.publishnote_twitter,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean socialNetworkSessionEnabled =
                                UserSession.getInstance().isTwitterEnabled();
						int socialNetworkNameColor =
                                getResources().getColor(R.color.blue_twitter);
						int enabledIconResource = R.drawable.share_icon_twitter_enabled;
						int disabledIconResource = R.drawable.share_icon_twitter_disabled;
                        ShareNoteManager.getInstance().setIsClickTwitter(
                                !ShareNoteManager.getInstance().isClickTwitter());
						// 33 here, 34 for Facebook Pages, 32 for Evernote and 35 for Tumblr: none
						// of them is 5, 6 or 7, so their return only runs the flag checks in
						// onActivityResult.
						handleSocialNetworkWasChecked(
                                shareTwitterLayout,
                                socialNetworkSessionEnabled,
                                R.string.publishnote_twitter,
                                TwitterActivity.class,
								socialNetworkNameColor,
                                enabledIconResource,
                                disabledIconResource,
                                33);
					}
				});

		setUIShareSocialNetwork(shareFacebookPagesLayout, R.drawable.share_icon_facebook_pages_disabled,
				R.string.publishnote_facebook_pages,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean socialNetworkSessionEnabled =
                                UserSession.getInstance().isFacebookPagesEnabled();
						int socialNetworkNameColor =
                                getResources().getColor(R.color.blue_facebook);
						int enabledIconResource = R.drawable.share_icon_facebook_pages_enabled;
						int disabledIconResource = R.drawable.share_icon_facebook_pages_disabled;

                        ShareNoteManager.getInstance().setIsClickFBPages(
                                !ShareNoteManager.getInstance().isClickFBPages());
						handleSocialNetworkWasChecked(
                                shareFacebookPagesLayout,
                                socialNetworkSessionEnabled,
                                R.string.publishnote_facebook_pages,
                                FacebookPagesActivity.class,
								socialNetworkNameColor,
                                enabledIconResource,
                                disabledIconResource,
                                34);
					}
				});

		setUIShareSocialNetwork(shareEvernoteLayout, R.drawable.share_icon_evernote_disabled,
				R.string.publishnote_evernote,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean socialNetworkSessionEnabled =
                                UserSession.getInstance().isEvernoteEnabled();
						int socialNetworkNameColor =
                                getResources().getColor(R.color.green_evernote);
						int enabledIconResource = R.drawable.share_icon_evernote_enabled;
						int disabledIconResource = R.drawable.share_icon_evernote_disabled;

                        ShareNoteManager.getInstance().setIsClickEvernote(
                                !ShareNoteManager.getInstance().isClickEvernote());
						handleSocialNetworkWasChecked(
                                shareEvernoteLayout,
                                socialNetworkSessionEnabled,
                                R.string.publishnote_evernote,
                                EvernoteActivity.class,
								socialNetworkNameColor,
                                enabledIconResource,
                                disabledIconResource,
                                32);
					}
				});

		setUIShareSocialNetwork(shareTumblrLayout, R.drawable.share_icon_tumblr_disabled,
				R.string.publishnote_tumblr,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean socialNetworkSessionEnabled =
                                UserSession.getInstance().isTumblrEnabled();
						int socialNetworkNameColor =
                                getResources().getColor(R.color.black_tumblr);
						int enabledIconResource = R.drawable.share_icon_tumblr_enabled;
						int disabledIconResource = R.drawable.share_icon_tumblr_disabled;

                        ShareNoteManager.getInstance().setIsClickTumblr(
                                !ShareNoteManager.getInstance().isClickTumblr());
						handleSocialNetworkWasChecked(
                                shareTumblrLayout,
                                socialNetworkSessionEnabled,
                                R.string.publishnote_tumblr,
                                TumblrActivity.class,
								socialNetworkNameColor,
                                enabledIconResource,
                                disabledIconResource,
                                35);
					}
				});

		// The three on-device targets use their own handlers, which neither look at UserSession
		// nor touch ShareNoteManager flags; checking one clears the other two.
		setUIShareSocialNetwork(shareInstagramLayout, R.drawable.share_icon_instagram_disabled,
				R.string.publishnote_instagram,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableInstagramCheckBox();
			}
		});

		setUIShareSocialNetwork(shareWhatsappLayout,
				R.drawable.share_icon_whatsapp_disabled, R.string.publishnote_whatsapp,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableWhatsappCheckBox();
			}
		});

		setUIShareSocialNetwork(shareMailLayout,
				R.drawable.share_icon_mail_disabled,
				R.string.publishnote_mail,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enableMailCheckBox();
					}
				});
	}

	/**
	 * Reads the checkbox after it has flipped. On check, WhatsApp and mail are cleared first so at
	 * most one on-device target stays checked for requestShareNote; on uncheck only this row is
	 * reset.
	 */
	public void enableInstagramCheckBox() {
		CheckBox instagramCheckBox = (CheckBox) shareInstagramLayout.findViewById(R.id.sharenote_checkbox);
		boolean isInstagramCheckBoxChecked = instagramCheckBox.isChecked();
		if (isInstagramCheckBoxChecked) {
			disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
			disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);
			// PackageCkecker decides whether the package is present; when it isn't, the app's
			// store listing is opened with an ACTION_VIEW intent.
			if (!PackageCkecker.isPackageInstalled(getActivity(), "com.instagram.android")) {
				disableCheckBoxState(shareInstagramLayout,
						R.drawable.share_icon_instagram_disabled);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
				startActivity(i);
			}
			int socialNetworkNameColor = getResources().getColor(R.color.blue_instagram);
			int enabledIconResource = R.drawable.share_icon_instagram_enabled;
			enableCheckBoxState(shareInstagramLayout, enabledIconResource, socialNetworkNameColor);
		} else {
			disableCheckBoxState(shareInstagramLayout,
					R.drawable.share_icon_instagram_disabled);
		}
	}

	/**
	 * Mail needs no installed-package check; otherwise it mirrors enableInstagramCheckBox,
	 * clearing Instagram and WhatsApp when checked.
	 */
	public void enableMailCheckBox() {
		CheckBox mailCheckBox = (CheckBox) shareMailLayout.findViewById(R.id.sharenote_checkbox);
		boolean isMailCheckBoxChecked = mailCheckBox.isChecked();
		if (isMailCheckBoxChecked) {
			disableCheckBoxState(shareInstagramLayout, R.drawable.share_icon_instagram_disabled);
			disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
			int socialNetworkNameColor = getResources().getColor(R.color.blue_mail);
			int enabledIconResource = R.drawable.share_icon_mail_enabled;
			enableCheckBoxState(shareMailLayout, enabledIconResource, socialNetworkNameColor);
		} else {
			disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);
		}
	}

	/**
	 * Same exclusivity as enableInstagramCheckBox. The install check here only opens the store
	 * page at selection time; shareToWhatsapp checks again before sending.
	 */
	public void enableWhatsappCheckBox() {
		CheckBox whatsappCheckBox = (CheckBox) shareWhatsappLayout.findViewById(R.id.sharenote_checkbox);
		boolean isWhatsAppCheckBoxChecked = whatsappCheckBox.isChecked();
		if (isWhatsAppCheckBoxChecked) {
			disableCheckBoxState(shareInstagramLayout,
					R.drawable.share_icon_instagram_disabled);
			disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);
			if (!PackageCkecker.isPackageInstalled(getActivity(), "com.whatsapp")) {
				disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
				startActivity(i);
			}
			int socialNetworkNameColor = getResources().getColor(R.color.green_whatsapp);
			int enabledIconResource = R.drawable.share_icon_whatsapp_enabled;
			enableCheckBoxState(shareWhatsappLayout, enabledIconResource, socialNetworkNameColor);
		} else {
			disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
		}
	}

	/**
	 * Decides what a tap on a network row does, given the state its checkbox has after the tap.
	 * Checked with an enabled account: the row is drawn as enabled. Checked without one: the box
	 * is unchecked again and the settings activity opens for a result. Unchecked: the row is drawn
	 * as disabled. Example: tapping the checkbox of an unchecked Twitter row with Twitter off
	 * flips the box to checked and isClickTwitter (say from false to true); this method unchecks
	 * the box and starts TwitterActivity with 33, and on return onActivityResult checks it if
	 * isTwitterEnabled is now true.
	 */
	protected void handleSocialNetworkWasChecked(
            LinearLayout socialNetworkBaseLayout,
            boolean socialNetworkSessionEnabled,
            int socialNetworkNameResourceId,
            Class<? extends Activity> socialNetworkActivityClass,
            int socialNetworkNameColor,
            int enabledIconResource,
            int disabledIconResource,
            int requestCode) {

		CheckBox assiciatedCheckBox = (CheckBox) socialNetworkBaseLayout.findViewById(R.id.sharenote_checkbox);
		boolean isAssiciatedCheckBoxChecked = assiciatedCheckBox.isChecked();

		if (isAssiciatedCheckBoxChecked) {
			if (socialNetworkSessionEnabled) {
				enableCheckBoxState(socialNetworkBaseLayout, enabledIconResource, socialNetworkNameColor);
			} else {
				// Unchecking before the activity starts keeps the row off if the user backs out of
				// settings without enabling the account; onActivityResult decides whether to check
				// it.
				assiciatedCheckBox.setChecked(false);
				enableSocialNetwork(socialNetworkActivityClass, requestCode);
			}
		} else {
			disableCheckBoxState(socialNetworkBaseLayout, disabledIconResource);
		}
	}

	/**
	 * Resets the cell to gray text, unchecked and its disabled icon. It leaves ShareNoteManager
	 * flags untouched, so a flag that is still set can make onActivityResult check the row again.
	 */
	protected void disableCheckBoxState(LinearLayout socialNetworkBaseLayout, int disableIconResource) {
		CheckBox assiciatedCheckBox = (CheckBox) socialNetworkBaseLayout.findViewById(R.id.sharenote_checkbox);
		ImageView checkboxImageView = (ImageView) socialNetworkBaseLayout.findViewById(R.id.sharenote_image);

		assiciatedCheckBox.setTextColor(getResources().getColor(
                R.color.actionbar_text_gray_disabled));
		assiciatedCheckBox.setChecked(false);
		checkboxImageView.setImageDrawable(getResources().getDrawable(disableIconResource));
	}

	/**
	 * Public so the preselection and result paths can force a row on; it checks nothing itself, so
	 * callers decide whether the account is enabled.
	 */
	public void enableCheckBoxState(
            LinearLayout socialNetworkBaseLayout,
            int enabledIconResource,
            int socialNetworkNameColor) {

		CheckBox assiciatedCheckBox = (CheckBox) socialNetworkBaseLayout.findViewById(R.id.sharenote_checkbox);
		ImageView checkboxImageView = (ImageView) socialNetworkBaseLayout.findViewById(R.id.sharenote_image);

		assiciatedCheckBox.setChecked(true);
		assiciatedCheckBox.setTextColor(socialNetworkNameColor);
		checkboxImageView.setImageDrawable(getResources().getDrawable(enabledIconResource));

	}

	/**
	 * Called once per cell during setup; the label comes from a string resource id and the icon is
	 * the disabled one the caller passes, so every row starts with its disabled icon until
	 * onActivityCreated or a tap changes it.
	 */
	protected void setUIShareSocialNetwork(
            LinearLayout socialNetworkBaseLayout, int socialNetworkIconResourceId,
            int socialNetworkNameResourceId, View.OnClickListener onClickDrawable) {
		CheckBox assiciatedCheckBox = (CheckBox) socialNetworkBaseLayout.findViewById(R.id.sharenote_checkbox);
		assiciatedCheckBox.setText(socialNetworkNameResourceId);

		ImageView checkboxImageView = (ImageView) socialNetworkBaseLayout
				.findViewById(R.id.sharenote_image);
		checkboxImageView.setImageDrawable(getResources().getDrawable(socialNetworkIconResourceId));
		checkboxImageView.setOnClickListener(onClickDrawable);
		checkboxImageView.setClickable(true);
		socialNetworkBaseLayout.findViewById(R.id.sharenote_checkbox).setOnClickListener(onClickDrawable);
	}

	/**
	 * Fills an extra-option row inside the given group with an icon and text, and makes a tap
	 * anywhere on the group toggle its checkbox; the returned checkbox lets the caller read the
	 * choice later.
	 */
	private CheckBox setUIExtraOption(ViewGroup extraOptionsViewGroup, int extraOptionIconResourceId,int extraOptionTextResourceId) {
		((ImageView) extraOptionsViewGroup.findViewById(R.id.publishnote_extra_image)).setImageResource(extraOptionIconResourceId);
		((TextView) extraOptionsViewGroup.findViewById(R.id.publishnote_extra_text)).setText(extraOptionTextResourceId);
		final CheckBox extraOptionCheckbox = (CheckBox) extraOptionsViewGroup.findViewById(R.id.publishnote_extra_checkbox);

		extraOptionsViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				extraOptionCheckbox.setChecked(!extraOptionCheckbox.isChecked());
			}
		});
		return extraOptionCheckbox;
	}

	/**
	 * The preview prefers a local image file and skips Picasso's memory cache for it, so a file
	 * rewritten at the same path is decoded again; otherwise it loads note.getImageUrl, not the
	 * full image URL that onCreate fetches for sharing.
	 */
	private void updateNoteImagePreview() {
		File imageFile = note.getLocalImageFile();
		if (imageFile != null) {
			Picasso.with(getActivity()).load(imageFile).skipMemoryCache().into(previewImageView);
		} else {
			String imageUrl = note.getImageUrl();
			Picasso.with(getActivity()).load(imageUrl).into(previewImageView);
		}
	}

	/**
	 * Runs from the share menu action. The five networks in the first branch are posted through a
	 * single NotesController call; the on-device targets follow only after that call succeeds, or
	 * at once when none of the five is checked. At most one on-device target runs, in the order
	 * Instagram, WhatsApp, mail; with none checked, MainActivity is started in a new task.
	 */
	protected void requestShareNote() {
		String shareTextEditTextContent = shareTextEditText.getText().toString();
		boolean facebook = ((CheckBox)(shareFacebookLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean facebookPages = ((CheckBox)(shareFacebookPagesLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean twitter = ((CheckBox)(shareTwitterLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean evernote = ((CheckBox)(shareEvernoteLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean tumblr = ((CheckBox)(shareTumblrLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean instagram = ((CheckBox)(shareInstagramLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean whatsapp = ((CheckBox)(shareWhatsappLayout.findViewById(R.id.sharenote_checkbox))).isChecked();
		boolean mail = ((CheckBox)(shareMailLayout.findViewById(R.id.sharenote_checkbox))).isChecked();

		if (facebook || facebookPages || twitter || evernote || tumblr) {
			// The booleans are passed with tumblr before evernote, followed by a literal false;
			// keep this order in step with the parameter list of shareNoteOnSocialNetworks.
			NotesController.getInstance().shareNoteOnSocialNetworks(
					getActivity(),
					this.note.getNoteId(),
					shareTextEditTextContent,
					facebook,
					facebookPages,
					twitter,
					tumblr,
					evernote,
					false,
					new BaseController.ApiResponseCallback<BaseApiResponse>() {
						@Override
						public void onSuccess(BaseApiResponse result) {
							getBaseActivity().dismissLoadingDialog();
							if (instagram) {
								shareToInstagram();
							} else if (whatsapp) {
								shareToWhatsapp();
							} else if (mail) {
								shareToMail();
							} else {
								startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
							}
						}

						@Override
						public void onError(RetrofitError error) {
							// On error nothing is handed to the on-device apps and the user stays
							// on this screen with the choices intact.
							getBaseActivity().dismissLoadingDialog();
							getBaseActivity().showGenericErrorMessage();
						}
					});
		} else {
			if (instagram) {
                shareToInstagram();
            } else if (whatsapp) {
                shareToWhatsapp();
            } else if (mail) {
                shareToMail();
            } else {
                startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
            }
        }
	}

	/**
	 * Writes the bitmap into MediaStore to obtain a content URI string, which Instagram receives
	 * as EXTRA_STREAM; setPackage restricts the send intent to that app. A null bitmap shows an
	 * error toast, while a null insertImage result returns to MainActivity instead. The request
	 * code 5 later makes onActivityResult start MainActivity.
	 */
	public void shareToInstagram() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if(instagramBitmap != null) {
            instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);
            if(path == null) {
                startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                shareIntent.setPackage("com.instagram.android");
                startActivityForResult(shareIntent, REQUEST_CODE_PUBLISH_INSTAGRAM);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
        }
	}

	public void shareToWhatsapp() {
		// Checked at share time: if the package is absent, the store page opens and nothing is
		// shared.
		if (!PackageCkecker.isPackageInstalled(getActivity(), "com.whatsapp")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
			startActivity(i);
		} else {
            if(instagramBitmap == null) {
                Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // insertImage returns null when the image can't be stored; here that gets the same
                // toast as a missing bitmap, and code 6 routes the return to MainActivity.
                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);
                if(path == null) {
                    Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    shareIntent.setPackage("com.whatsapp");
                    startActivityForResult(shareIntent, REQUEST_CODE_PUBLISH_WHATSAPP);
                }
            }
		}
	}

	public void shareToMail() {
		String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);
		// The image may not be loaded yet or could not be stored
		if (path == null) {
			Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
			return;
		}
		Uri screenshotUri = Uri.parse(path);

		// ACTION_SENDTO with an empty mailto: URI limits the choice to apps that handle mail. The
		// stored image goes in EXTRA_STREAM, the subject is formatted with the current user's
		// username, and the body format receives the shortened URL as both of its arguments before
		// Html.fromHtml turns it into styled text. Code 7 routes the return to MainActivity.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "", null));
		emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				String.format(getString(R.string.mail_share_topic), UserSession.getInstance().getUser().getUsername()));
		String url = note.getShortenedUrl();
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
				String.format(getString(R.string.mail_share_body), url, url)));
		startActivityForResult(Intent.createChooser(emailIntent, "Send email..."), REQUEST_CODE_PUBLISH_MAIL);
	}
}
