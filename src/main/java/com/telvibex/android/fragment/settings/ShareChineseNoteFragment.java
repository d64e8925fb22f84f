/*
 * Builds the share screen with Weibo, Evernote, Tumblr and Instagram choices and sends a note to
 * the chosen ones. setupUIShareSocialNetworks binds the four choices to the cells of the first two
 * rows inherited from ShareNoteFragment and hides row four, and onCreateView hides row three, so
 * two rows of two stay visible. Weibo, Evernote and Tumblr pass their clicks to the shared
 * handleSocialNetworkWasChecked with the session's link state and a login activity, while
 * Instagram is styled here. requestShareNote reads the four check boxes, sends one server share
 * request, and opens the Instagram share only after that request succeeds.
 */
package com.telvibex.android.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvibex.R;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.WeiboActivity;
import com.telvibex.android.fragment.ShareNoteFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.BaseApiResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.PackageCkecker;

import retrofit.RetrofitError;

public class ShareChineseNoteFragment extends ShareNoteFragment {

	/**
	 * Weibo cell, held here because the other three cell fields come from the parent;
	 * requestShareNote reads its check box.
	 */
	private LinearLayout shareWeiboLayout;

    /**
     * The note and method string go into the arguments Bundle under the keys "note" and "method",
     * which Android keeps when it recreates the fragment.
     */
    public static ShareChineseNoteFragment newInstance(Note note, String method) {
        ShareChineseNoteFragment fragment = new ShareChineseNoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        args.putString("method", method);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share_note;
    }
	
    @Override
    protected void setupUIShareSocialNetworks() {
    	// Both rows use the same child ids, so each lookup is scoped to its row: row 1 holds Weibo
    	// and Evernote, row 2 holds Tumblr and Instagram.
    	shareWeiboLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column1_lyt);
    	shareEvernoteLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column2_lyt);
    	shareTumblrLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column1_lyt);
    	shareInstagramLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column2_lyt);
    	
    	// Row four is not used here; row three is hidden later in onCreateView.
    	shareRow4Layout.setVisibility(View.GONE);
    	
    	setUIShareSocialNetwork(shareWeiboLayout, R.drawable.publishnote_shareicon_weibo_selector, 
        		R.string.publishnote_weibo,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link state is read at click time, not at setup, so a login finished in
                // WeiboActivity counts on the next click.
                boolean weiboEnabled = UserSession.getInstance().isWeiboEnabled();
                int color = getResources().getColor(R.color.black);
                int enabledIcon = R.drawable.share_icon_weibo_enabled;
                int disabledIcon = R.drawable.share_icon_weibo_disabled;
                // The last argument is a per-network code passed through to the shared handler:
                // Weibo 36, Evernote 32, Tumblr 35.
                handleSocialNetworkWasChecked(shareWeiboLayout, weiboEnabled, 
                		R.string.publishnote_weibo,
                		WeiboActivity.class, 
                		color, 
                		enabledIcon,
                		disabledIcon,
                		36);
            }
        });
    	
        setUIShareSocialNetwork(shareEvernoteLayout, R.drawable.publishnote_shareicon_evernote_selector,
                R.string.publishnote_evernote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean evernoteEnabled = UserSession.getInstance().isEvernoteEnabled();
                int color = getResources().getColor(R.color.green_evernote);
                int enabledIcon = R.drawable.share_icon_evernote_enabled;
                int disabledIcon = R.drawable.share_icon_evernote_disabled;
                handleSocialNetworkWasChecked(shareEvernoteLayout, evernoteEnabled,
                        R.string.publishnote_evernote,
                        EvernoteActivity.class,
                        color,
                        enabledIcon,
                        disabledIcon,
                        32);
            }
        });

        setUIShareSocialNetwork(shareTumblrLayout, R.drawable.publishnote_shareicon_tumblr_selector,
                R.string.publishnote_tumblr,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean tumblrEnabled = UserSession.getInstance().isTumblrEnabled();
                int color = getResources().getColor(R.color.black_tumblr);
                int enabledIcon = R.drawable.share_icon_tumblr_enabled;
                int disabledIcon = R.drawable.share_icon_tumblr_disabled;
                // Tumblr's 35 is the same value TumblrFragment sends through
                // disableShareWithResult after a successful link.
                handleSocialNetworkWasChecked(shareTumblrLayout, tumblrEnabled, 
                		R.string.publishnote_tumblr,
                		TumblrActivity.class, 
                		color, 
                		enabledIcon,
                		disabledIcon,
                		35);
            }
        });

        setUIShareSocialNetwork(shareInstagramLayout, R.drawable.publishnote_shareicon_instagram_selector,
                R.string.publishnote_instagram,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instagram needs no account link, so this listener does not use the shared
                // handler and styles the cell from the box's new checked state.
                CheckBox checkBox = (CheckBox) v;
                boolean checkedEnabled = checkBox.isChecked();
                ImageView socialNetworkImage = (ImageView) shareInstagramLayout.findViewById(R.id.sharenote_image);
                if (checkedEnabled) {
                    // Without the Instagram app installed, send the user to its store page instead
                    if (!PackageCkecker.isPackageInstalled(getActivity(), "com.instagram.android")) {
                        // Unchecking here means requestShareNote will not start the Instagram
                        // share for this note.
                        checkBox.setChecked(false);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                        startActivity(i);
                    }
                    int color = getResources().getColor(R.color.blue_instagram);
                    checkBox.setTextColor(color);
                    int enabledIcon = R.drawable.share_icon_instagram_enabled;
                    socialNetworkImage.setImageDrawable(getResources().getDrawable(enabledIcon));
                } else {
                    // Unchecked: gray text and the disabled icon.
                    checkBox.setTextColor(getResources().getColor(R.color.actionbar_text_gray_disabled));
                    int disabledIcon = R.drawable.share_icon_instagram_disabled;
                    socialNetworkImage.setImageDrawable(getResources().getDrawable(disabledIcon));
                }
            }
        });
    }
    
    @Override
    protected void requestShareNote() {
        String shareMessage = shareTextEditText.getText().toString();
        // Each box is found by the same id inside its own cell.
        boolean shareWeibo = ((CheckBox) shareWeiboLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        boolean shareEvernote = ((CheckBox) shareEvernoteLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        boolean shareTumblr = ((CheckBox) shareTumblrLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        // Final so the callback below can still read it when the request returns.
        final boolean shareInstagram = ((CheckBox) shareInstagramLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        getBaseActivity().showLoadingDialog(getString(R.string.publishnote_loading));
        // The server request carries only the Tumblr, Evernote and Weibo flags; Instagram is not
        // sent and runs on the device after success. The three leading false flags are passed as
        // they stand.
        NotesController.getInstance().shareNoteOnSocialNetworks(getActivity(), note.getNoteId(), shareMessage, false, false, false, shareTumblr, shareEvernote, shareWeibo, new BaseController.ApiResponseCallback<BaseApiResponse>() {
            @Override
            public void onSuccess(BaseApiResponse response) {
                // The callback can arrive after the fragment has left its activity, and the null
                // check stops the dialog calls in that case.
                if (getBaseActivity() == null) {
                    return;
                }
                getBaseActivity().dismissLoadingDialog();
                if (shareInstagram) {
                    // Reached only on success, so a failed request skips Instagram too.
                    shareToInstagram();
                }
            }
            @Override
            public void onError(RetrofitError retrofitError) {
                if (getBaseActivity() == null) {
                    return;
                }
                // On failure nothing is shared, and only the generic error is shown.
                getBaseActivity().dismissLoadingDialog();
                getBaseActivity().showGenericErrorMessage();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = super.onCreateView(inflater, container, savedInstanceState);
    	// Hidden after the parent has built the view; together with row four, which
    	// setupUIShareSocialNetworks hides, this leaves the first two rows.
    	shareRow3Layout.setVisibility(View.GONE);
    	return view;
    }
}
