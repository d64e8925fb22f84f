/*
 * Shows a publish screen whose share options are Weibo, Evernote, Tumblr and Instagram, and hides
 * the base screen's third and fourth share rows. The Weibo, Evernote and Tumblr toggles each flip
 * their click flag in the ShareNoteManager singleton and clear their first-click flag. They then
 * hand off to the inherited handleSocialNetworkWasChecked with their own colour, icons and request
 * code. Instagram is handled here instead, by checking whether its app is installed.
 * onActivityResult combines those click flags with UserSession's enabled flags to redraw toggles
 * when another screen returns. continuePublishingNote reads every checkbox, calls
 * NotesController.publishNote, and on success opens the main activity, optionally carrying an
 * Instagram share intent.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.WeiboActivity;
import com.telvibex.android.fragment.createnote.PublishNoteFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.PackageCkecker;
import com.telvibex.java.util.ShareNoteManager;

import java.io.ByteArrayOutputStream;

import retrofit.RetrofitError;

/**
 * Builds on PublishNoteFragment, which supplies the row layouts, the Evernote, Tumblr and
 * Instagram layout fields, and note, noteTags, titleEditText, optionPrivateCheckbox and
 * instagramBitmap used below.
 */
public class PublishChineseFragment extends PublishNoteFragment {

	/**
	 * Only the Weibo cell is declared here; the other three share layouts are inherited fields.
	 */
	private LinearLayout shareWeiboLayout;
	
	/**
	 * Puts the note into the argument bundle under the key "note", so Note must be Serializable
	 * and the value comes back with the fragment's arguments after re-creation.
	 */
	public static PublishChineseFragment newInstance(Note note) {
		PublishChineseFragment fragment = new PublishChineseFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("note", note);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void setupUIShareSocialNetworks() {
		// Both rows reuse the column ids sharenote_column1_lyt and sharenote_column2_lyt, so each
		// lookup is scoped to its row: row 1 holds Weibo and Evernote, row 2 Tumblr and Instagram.
		shareWeiboLayout = (LinearLayout) shareRow1Layout
				.findViewById(R.id.sharenote_column1_lyt);
		shareEvernoteLayout = (LinearLayout) shareRow1Layout
				.findViewById(R.id.sharenote_column2_lyt);
		shareTumblrLayout = (LinearLayout) shareRow2Layout
				.findViewById(R.id.sharenote_column1_lyt);
		shareInstagramLayout = (LinearLayout) shareRow2Layout
				.findViewById(R.id.sharenote_column2_lyt);
		
		setUIShareSocialNetwork(shareWeiboLayout,
				R.drawable.publishnote_shareicon_weibo_selector,
				R.string.publishnote_weibo, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isSocialNetworkEnabled = UserSession
								.getInstance().isWeiboEnabled();
						int color = getResources().getColor(R.color.black);
						int enabledResource = R.drawable.share_icon_weibo_enabled;
						int disabledResource = R.drawable.share_icon_weibo_disabled;

						// The first-click value is read before it is cleared, so
						// handleSocialNetworkWasChecked receives true only on the first tap until
						// something sets the flag again.
						boolean isFirstClick = ShareNoteManager.getInstance()
								.isFirstClickWeibo();
						if (isFirstClick) {
							ShareNoteManager.getInstance().setIsFirstClickWeibo(
									false);
						}

						// The click flag flips on every tap; onActivityResult later uses it to
						// decide whether Weibo should be redrawn as enabled.
						ShareNoteManager.getInstance().setIsClickWeibo(
								!ShareNoteManager.getInstance().isClickWeibo());

						handleSocialNetworkWasChecked(shareWeiboLayout,
								isSocialNetworkEnabled,
								R.string.publishnote_weibo, WeiboActivity.class,
								color, enabledResource, disabledResource,
								WeiboActivity.REQUEST_CODE_WEIBO,
								isFirstClick);
					}
				});
		
		// Evernote follows the Weibo sequence: read and clear first-click, flip the click flag,
		// then delegate with its own colour, icons and request code.
		setUIShareSocialNetwork(shareEvernoteLayout,
				R.drawable.publishnote_shareicon_evernote_selector,
				R.string.publishnote_evernote, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isSocialNetworkEnabled = UserSession
								.getInstance().isEvernoteEnabled();
						int color = getResources().getColor(
								R.color.green_evernote);
						int enabledResource = R.drawable.share_icon_evernote_enabled;
						int disabledResource = R.drawable.share_icon_evernote_disabled;

						boolean isFirstClick = ShareNoteManager.getInstance()
								.isFirstClickEvernote();
						if (isFirstClick) {
							ShareNoteManager.getInstance()
									.setIsFirstClickEvernote(false);
						}

						ShareNoteManager.getInstance().setIsClickEvernote(
								!ShareNoteManager.getInstance().isClickEvernote());

						handleSocialNetworkWasChecked(shareEvernoteLayout,
								isSocialNetworkEnabled,
								R.string.publishnote_evernote,
								EvernoteActivity.class, color, enabledResource,
								disabledResource,
								32,
								isFirstClick);
					}
				});

		// Tumblr repeats the same sequence with its own colour, icons and request code.
		setUIShareSocialNetwork(shareTumblrLayout,
				R.drawable.publishnote_shareicon_tumblr_selector,
				R.string.publishnote_tumblr, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean isSocialNetworkEnabled = UserSession
								.getInstance().isTumblrEnabled();
						int color = getResources()
								.getColor(R.color.black_tumblr);
						int enabledResource = R.drawable.share_icon_tumblr_enabled;
						int disabledResource = R.drawable.share_icon_tumblr_disabled;

						boolean isFirstClick = ShareNoteManager.getInstance()
								.isFirstClickTumblr();
						if (isFirstClick) {
							ShareNoteManager.getInstance().setIsFirstClickTumblr(
									false);
						}

						ShareNoteManager.getInstance().setIsClickTumblr(
								!ShareNoteManager.getInstance().isClickTumblr());

						handleSocialNetworkWasChecked(shareTumblrLayout,
								isSocialNetworkEnabled,
								R.string.publishnote_tumblr,
								TumblrActivity.class, color, enabledResource,
								disabledResource,
								35,
								isFirstClick);
					}
				});

		setUIShareSocialNetwork(shareInstagramLayout,
				R.drawable.publishnote_shareicon_instagram_selector,
				R.string.publishnote_instagram, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The clicked view is cast to CheckBox, so this listener only works when
						// attached to the checkbox itself; isChecked already reflects this tap.
						CheckBox instagramCheckbox = (CheckBox) v;
						boolean isInstagramEnabled = instagramCheckbox
								.isChecked();

						ImageView instagramImage = (ImageView) shareInstagramLayout
								.findViewById(R.id.sharenote_image);

						int color;
						int enabledResource;

						// Instagram needs no linked account here; checking the box only checks
						// that the Instagram app is installed.
						if (isInstagramEnabled) {
							boolean isInstagramInstalled = PackageCkecker
									.isPackageInstalled(getActivity(),
											"com.instagram.android");

							// When the app is missing, the box is unchecked and the app's store
							// page opens through an ACTION_VIEW intent.
							if (!isInstagramInstalled) {
								instagramCheckbox.setChecked(false);
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
								startActivity(intent);

							}

							color = getResources().getColor(
									R.color.blue_instagram);
							instagramCheckbox.setTextColor(color);

							enabledResource = R.drawable.share_icon_instagram_enabled;
							instagramImage.setImageDrawable(getResources()
									.getDrawable(enabledResource));
						} else {
							// Unchecking turns the label grey and shows the disabled icon.
							instagramCheckbox.setTextColor(getResources()
									.getColor(
											R.color.actionbar_text_gray_disabled));

							int disabledResource = R.drawable.share_icon_instagram_disabled;
							instagramImage.setImageDrawable(getResources()
									.getDrawable(disabledResource));
						}

					}
				});
	}

	/**
	 * requestCode and resultCode are not inspected; every network's look is recomputed from
	 * ShareNoteManager and UserSession instead, whichever screen returned.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ShareNoteManager.getInstance().setShare(false);
		ShareNoteManager.getInstance().setIsFirstTime(false);

		// A network is redrawn as enabled only if its click flag is true and the session now
		// reports it enabled, for example after Tumblr was linked on its settings screen;
		// otherwise its checkbox is left unchanged.
		if (ShareNoteManager.getInstance().isClickTumblr()
				&& UserSession.getInstance().isTumblrEnabled()) {
			int color = getResources().getColor(R.color.black_tumblr);
			int enabledResource = R.drawable.share_icon_tumblr_enabled;

			enableCheckBoxState(shareTumblrLayout, enabledResource, color);

		}

		if (ShareNoteManager.getInstance().isClickEvernote()
				&& UserSession.getInstance().isEvernoteEnabled()) {
			int color = getResources().getColor(R.color.green_evernote);
			int enabledResource = R.drawable.share_icon_evernote_enabled;

			enableCheckBoxState(shareEvernoteLayout, enabledResource, color);
		}

		if (ShareNoteManager.getInstance().isClickWeibo()
				&& UserSession.getInstance().isWeiboEnabled()) {
			int color = getResources().getColor(R.color.black);
			int enabledResource = R.drawable.share_icon_weibo_enabled;

			enableCheckBoxState(shareWeiboLayout, enabledResource, color);
		}

	}

	@Override
	protected void continuePublishingNote(boolean savedInGallerySucess) {
		if (!savedInGallerySucess) {
			getBaseActivity().showErrorMessage(
					getString(R.string.gallery_saved_error));
		}

		// Any type other than "draft", including null, since equals is called on the literal,
		// leads to the settings-changed toast instead of the published toast.
		final boolean isChangingSettings = !"draft".equals(note.getType());

		String noteBody = note.getBody();

		String title = titleEditText.getText().toString();

		// isInstagram is always sent as false; the Instagram checkbox is held separately in
		// isInstagramBool and acted on only after success, through a share intent.
		boolean isInstagram = false;
		
		// Facebook and Twitter have no toggles in this screen, so both are always sent as false.
		boolean isFacebook = false;
		boolean isTwitter = false;
		// Each cell's checkbox has the same id, sharenote_checkbox, so the lookup must go through
		// that cell's layout.
		boolean isWeibo = ((CheckBox) shareWeiboLayout
				.findViewById(R.id.sharenote_checkbox)).isChecked();
		boolean isEvernote = ((CheckBox) shareEvernoteLayout
				.findViewById(R.id.sharenote_checkbox)).isChecked();
		boolean isTumblr = ((CheckBox) shareTumblrLayout
				.findViewById(R.id.sharenote_checkbox)).isChecked();
		final boolean isInstagramBool = ((CheckBox) shareInstagramLayout
				.findViewById(R.id.sharenote_checkbox)).isChecked();
		// Comments stay as the note has them; the note is never featured and the caption is empty.
		boolean isAllowComments = note.isAllowsComments();
		boolean isFeatured = false;
		
		boolean isPrivate = optionPrivateCheckbox.isChecked();
		String caption = ""; 

		// The request runs asynchronously; both onSuccess and onError close the loading dialog
		// before doing anything else that is visible.
		NotesController.getInstance().publishNote(
				getActivity(),
				note,
				title,
				noteBody,
				isAllowComments,
				isFeatured,
				isPrivate,
				noteTags,
				caption,
				isFacebook,
				isTwitter,
				isInstagram,
				isTumblr,
				isEvernote,
				isWeibo,
				new BaseController.ApiResponseCallback<NoteResponse>() {

					@Override
					public void onSuccess(NoteResponse response) {
						if (isChangingSettings) {
							Toast.makeText(getActivity(),
									getString(R.string.toast_settings_changed),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.toast_note_published),
									Toast.LENGTH_LONG).show();
						}

						getBaseActivity().dismissLoadingDialog();

						// Without the note's image (not loaded, or failed to load) home opens
						// without sharing, as the other publish screen does.
						if (isInstagramBool && instagramBitmap != null) {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
							// Writes the bitmap to the device gallery titled "Telvibex"; the
							// returned content URI string becomes the shared stream.
							String path = MediaStore.Images.Media.insertImage(
									getActivity().getContentResolver(), instagramBitmap,
									"Telvibex", null);
							// Null when the gallery refuses the image: home opens without sharing.
							if (path == null) {
								startActivity(MainActivity
										.getCallingIntentNewTask(getActivity()));
								return;
							}

							// The share targets the Instagram package with the gallery content URI
							// as EXTRA_STREAM; MainActivity receives it through
							// getCallingIntentNewTaskSharing instead of this fragment launching
							// it.
							Intent shareIntent = new Intent();
							shareIntent.setAction(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse(path));
							shareIntent.setPackage("com.instagram.android");
							startActivity(MainActivity
									.getCallingIntentNewTaskSharing(getActivity(),
											shareIntent));
						} else {
							startActivity(MainActivity
									.getCallingIntentNewTask(getActivity()));
						}
					}

					@Override
					public void onError(RetrofitError retrofitError) {
						getBaseActivity().dismissLoadingDialog();
						getBaseActivity().showGenericErrorMessage();
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Only rows 1 and 2, set up in setupUIShareSocialNetworks, stay visible.
		shareRow3Layout.setVisibility(View.GONE);
		shareRow4Layout.setVisibility(View.GONE);

		return view;
	}

}
