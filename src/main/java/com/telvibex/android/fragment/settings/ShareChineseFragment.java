/*
 * Share screen variant that adds Weibo and WeChat targets alongside the share targets declared in
 * ShareFragment. onCreateView inflates the layout from getLayoutId and binds each target's
 * container, including containers declared in the parent. onViewCreated then hands each container
 * to a setup method, so binding must happen first. The Weibo target checks the session before
 * opening the publish screen. The WeChat target shares the parent's Instagram bitmap directly to
 * that app, or sends the user to its store listing.
 */
package com.telvibex.android.fragment.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvibex.R;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.settings.WeiboActivity;
import com.telvibex.android.fragment.ShareFragment;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.PackageCkecker;

import java.io.ByteArrayOutputStream;

public class ShareChineseFragment extends ShareFragment {

    /**
     * Bound in onCreateView and given icons and click handlers in onViewCreated; they are null
     * before the view exists.
     */
    LinearLayout weiboIcon;
    LinearLayout wechatIcon;

    /**
     * Stores the note as a serializable argument under "note"; fragment arguments survive when the
     * system recreates the fragment, unlike constructor parameters.
     */
    public static ShareChineseFragment newInstance(Note note) {
        ShareChineseFragment fragment = new ShareChineseFragment();

        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Used by onCreateView to pick the layout that holds the Weibo and WeChat containers as
        // well as the shared ones.
        return R.layout.fragment_share_chinese;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);

        weiboIcon = (LinearLayout) rootView.findViewById(R.id.weibo_icon);
        wechatIcon = (LinearLayout) rootView.findViewById(R.id.wechat_icon);
        // These fields are declared in ShareFragment, but this override binds them itself from the
        // Chinese layout.
        tumblrIcon = (LinearLayout) rootView.findViewById(R.id.tumblr_icon);
        evernoteIcon = (LinearLayout) rootView.findViewById(R.id.evernote_icon);
        instagramIcon = (LinearLayout) rootView.findViewById(R.id.instagram_icon);
        whatsappIcon = (LinearLayout) rootView.findViewById(R.id.whatsapp_icon);
        emailIcon = (LinearLayout) rootView.findViewById(R.id.email_icon);
        moreIcon = (LinearLayout) rootView.findViewById(R.id.more_icon);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView returns, so every container field is already bound when the
        // setup methods read it.
        setUIShareWeibo();
        setUIShareWeChat();
        setUIShareTumblr();
        setUIShareEvernote();
        setUIShareInstagram();
        setUIShareWhatsapp();
        setUIShareEmail();
        setUIShareMore();
    }

    private void setUIShareWeibo() {
        // Passes the disabled-style Weibo drawable, the label and a click listener to the
        // inherited helper.
        setUIShareSocialNetwork(weiboIcon, R.drawable.share_icon_weibo_disabled,
                R.string.share_fragment_weibo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the current session state decides each tap without the
                // view being rebuilt.
                boolean weiboEnabled = UserSession.getInstance().isWeiboEnabled();

                if (!weiboEnabled) {
                    // Sends the user toward WeiboActivity to connect the account instead of
                    // publishing.
                    showDialogSocialNotEnabled(getString(R.string.share_fragment_weibo), WeiboActivity.class);
                } else {
                    startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true,
                            getString(R.string.publishnote_weibo)));
                }
            }
        });
    }

    private void setUIShareWeChat() {
        setUIShareSocialNetwork(wechatIcon, R.drawable.share_wechat,
                R.string.share_fragment_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the target app is not installed, opens its Play Store listing with
                // ACTION_VIEW instead of sharing.
                if (!PackageCkecker.isPackageInstalled(getActivity(), "com.tencent.mm")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm"));
                    startActivity(i);
                } else if(instagramBitmap != null){
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    // Each click inserts a new copy of the image into the device gallery titled
                    // "Telvibex". The returned content URI string is what gets shared.
                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);
                    // Shares the image as a stream, and setPackage restricts delivery so only that
                    // one app can receive the intent.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    shareIntent.setPackage("com.tencent.mm");
                    startActivity(shareIntent);
                }
            }
        });
    }
}
