/*
 * Shows a grid of share targets for one Note and routes each tap to a setup screen, a Play Store
 * page, or a publish or send intent. newInstance puts the note into the arguments, and onCreate
 * reads it and starts a background thread that loads the note's image into instagramBitmap with
 * Picasso. onViewCreated fills each entry through setUIShareSocialNetwork. Account-based targets
 * check UserSession flags at tap time, and the Instagram and WhatsApp targets check whether the
 * app is installed. WhatsApp, email and More need instagramBitmap, which the loader thread and the
 * click handlers share, and they show an error toast while it is null.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.android.activity.createnote.PublishNoteActivity;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.FacebookPagesActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.java.model.Note;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.PackageCkecker;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class ShareFragment extends BaseFragment {

    /**
     * Each of these layouts must hold an ImageView at child 0 and a TextView at child 1, because
     * setUIShareSocialNetwork casts them that way.
     */
    @InjectView(R.id.twitter_icon)
    protected LinearLayout twitterIcon;
    @InjectView(R.id.facebook_icon)
    protected LinearLayout facebookIcon;
    @InjectView(R.id.facebook_pages_icon)
    protected LinearLayout facebookPagesIcon;
    @InjectView(R.id.tumblr_icon)
    protected LinearLayout tumblrIcon;
    @InjectView(R.id.evernote_icon)
    protected LinearLayout evernoteIcon;
    @InjectView(R.id.instagram_icon)
    protected LinearLayout instagramIcon;
    @InjectView(R.id.whatsapp_icon)
    protected LinearLayout whatsappIcon;
    @InjectView(R.id.email_icon)
    protected LinearLayout emailIcon;
    @InjectView(R.id.more_icon)
    protected LinearLayout moreIcon;

    /**
     * Read from the arguments in onCreate. It is passed to PublishNoteActivity and supplies the
     * shortened URL for email.
     */
    protected Note note;
    /**
     * Written by the loader thread started in onCreate and read on the UI thread by the WhatsApp,
     * email and More handlers. It stays null until loading finishes, and for good if loading
     * fails.
     */
    protected Bitmap instagramBitmap;

    /**
     * The note is stored as a Serializable under "note", the same key onCreate reads, so it comes
     * back with the arguments when the fragment is recreated.
     */
    public static ShareFragment newInstance(Note note) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was built through newInstance; otherwise getArguments()
        // returns null here.
        note = (Note) getArguments().getSerializable("note");

        // Instagram Image
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Picasso's get() blocks until the bitmap is decoded, which is why this runs on
                // its own thread. skipMemoryCache keeps the bitmap out of Picasso's memory cache.
                try {
                    File imageFile = note.getLocalImageFile();
                    // A local image file takes priority, and the remote URL is used only when
                    // there is none.
                    if (imageFile != null) {
                        instagramBitmap = Picasso.with(getActivity()).load(imageFile).skipMemoryCache().get();
                    } else {
                        String imageUrl = note.getImageUrl();
                        instagramBitmap = Picasso.with(getActivity()).load(imageUrl).skipMemoryCache().get();

                    }
                } catch (IOException e) {
                    // On failure only the stack trace is printed. instagramBitmap stays null, and
                    // the handlers that need it show error_creating_image.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        // The setters below dereference the @InjectView fields, so those must already be bound by
        // the time this runs.
        super.onViewCreated(view, savedInstanceState);
        setUIShareTwitter();
        setUIShareFacebook();
        setUIShareFacebookPages();
        setUIShareTumblr();
        setUIShareEvernote();
        setUIShareInstagram();
        setUIShareWhatsapp();
        setUIShareEmail();
        setUIShareMore();
    }

    /**
     * Fills an entry's icon and label and attaches its click handler. It relies on the child order
     * of image first, then text.
     */
    protected void setUIShareSocialNetwork(LinearLayout shareLayout, int iconResource,
                                           int textResource,
                                           View.OnClickListener clickListener) {
        ((ImageView) shareLayout.getChildAt(0)).setImageDrawable(getResources().getDrawable(iconResource));
        ((TextView) shareLayout.getChildAt(1)).setText(getString(textResource));
        shareLayout.setOnClickListener(clickListener);
    }

    /**
     * If Twitter is not enabled, the tap passes TwitterActivity and its own request code to
     * enableSocialNetwork. Otherwise it opens PublishNoteActivity for the note with the
     * publishnote_twitter label.
     */
    protected void setUIShareTwitter() {
        setUIShareSocialNetwork(twitterIcon, R.drawable.share_twitter,
                R.string.share_fragment_twitter, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is read at tap time, so enabling the account elsewhere takes
                        // effect on the next tap without rebuilding the fragment.
                        boolean twitterEnabled = UserSession.getInstance().isTwitterEnabled();
                        if (!twitterEnabled) {
                            enableSocialNetwork(TwitterActivity.class, 33);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_twitter)));
                        }
                    }
                });
    }

    /**
     * Same pattern as Twitter, but the request code comes from
     * FacebookActivity.REQUEST_CODE_FACEBOOK rather than a literal.
     */
    protected void setUIShareFacebook() {
        setUIShareSocialNetwork(facebookIcon, R.drawable.share_facebook,
                R.string.share_fragment_facebook, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean facebookEnabled = UserSession.getInstance().isFacebookEnabled();
                        if (!facebookEnabled) {
                            enableSocialNetwork(FacebookActivity.class, FacebookActivity.REQUEST_CODE_FACEBOOK);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_facebook)));
                        }
                    }
                });
    }

    protected void setUIShareFacebookPages() {
        setUIShareSocialNetwork(facebookPagesIcon, R.drawable.share_facebook_pages,
                R.string.share_fragment_facebook_pages, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the pages flag and a default page are needed. Only the empty string
                        // is rejected, so an empty page sends the user to FacebookPagesActivity
                        // even when the flag is on.
                        boolean facebookPagesEnabled = UserSession.getInstance().isFacebookPagesEnabled() && !"".equals(UserSession.getInstance().getFacebookDefaultPage());
                        if (!facebookPagesEnabled) {
                            enableSocialNetwork(FacebookPagesActivity.class, 34);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_facebook_pages)));
                        }
                    }
                });
    }

    /**
     * Same pattern as Twitter, with TumblrActivity and its own request code.
     */
    protected void setUIShareTumblr() {
        setUIShareSocialNetwork(tumblrIcon, R.drawable.share_tumblr,
                R.string.share_fragment_tumblr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean tumblrEnabled = UserSession.getInstance().isTumblrEnabled();
                        if (!tumblrEnabled) {
                            enableSocialNetwork(TumblrActivity.class, 35);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_tumblr)));
                        }
                    }
                });
    }

    /**
     * Same pattern as Twitter, with EvernoteActivity and its own request code.
     */
    protected void setUIShareEvernote() {
        setUIShareSocialNetwork(evernoteIcon, R.drawable.share_evernote,
                R.string.share_fragment_evernote, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean evernoteEnabled = UserSession.getInstance().isEvernoteEnabled();
                        if (!evernoteEnabled) {
                            enableSocialNetwork(EvernoteActivity.class, 32);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_evernote)));
                        }
                    }
                });
    }

    protected void setUIShareInstagram() {
        setUIShareSocialNetwork(instagramIcon, R.drawable.share_instagram,
                R.string.share_fragment_instagram, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without the Instagram app installed, this opens its Play Store page
                        // through ACTION_VIEW. Otherwise it goes through PublishNoteActivity like
                        // the account targets. This handler does not read instagramBitmap.
                        if (!PackageCkecker.isPackageInstalled(getActivity(), "com.instagram.android")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                            startActivity(i);
                        } else {
                            startActivity(PublishNoteActivity.getCallingIntent(getActivity(), note, true, getString(R.string.publishnote_instagram)));
                        }
                    }
                });
    }

    protected void setUIShareWhatsapp() {
        setUIShareSocialNetwork(whatsappIcon, R.drawable.share_whatsapp,
                R.string.share_fragment_whatsapp, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same store fallback as Instagram, but for the WhatsApp package.
                        if (!PackageCkecker.isPackageInstalled(getActivity(), "com.whatsapp")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                            startActivity(i);
                        } else {
                            // instagramBitmap is still null while the loader thread is running or
                            // after it failed.
                            if (instagramBitmap == null) {
                                Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                            } else {
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                // insertImage saves the bitmap to the device media store under a
                                // fixed title and returns a content URI string, or null if saving
                                // fails. Each tap saves a new copy.
                                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);
                                if (path == null) {
                                    Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                                } else {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                    // Restricting the intent to the WhatsApp package sends it
                                    // there directly, with no chooser.
                                    shareIntent.setPackage("com.whatsapp");
                                    startActivity(shareIntent);
                                }
                            }
                        }
                    }
                });
    }

    protected void setUIShareEmail() {
        setUIShareSocialNetwork(emailIcon, R.drawable.share_email,
                R.string.share_fragment_email, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard as WhatsApp: without a loaded bitmap there is nothing to
                        // attach.
                        if (instagramBitmap == null) {
                            Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                        } else {
                            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "title", null);
                            if (path == null) {
                                Toast.makeText(getActivity(), getString(R.string.error_creating_image),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Uri screenshotUri = Uri.parse(path);
                                final Intent i = new Intent(Intent.ACTION_SEND);
                                // The message/rfc822 type limits the chooser to apps that handle
                                // mail messages.
                                i.setType("message/rfc822");
                                i.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                // The subject is mail_share_topic filled with the current user's
                                // name, so a logged-in user with a loaded User is assumed.
                                i.putExtra(Intent.EXTRA_SUBJECT,
                                        String.format(getString(R.string.mail_share_topic),
                                                UserSession.getInstance().getUser().getUsername()));
                                // The shortened URL is passed as both the first and second format
                                // argument, and the result is parsed as HTML, so markup in the
                                // template reaches the mail app as styled text.
                                i.putExtra(Intent.EXTRA_TEXT,
                                        Html.fromHtml(
                                                String.format(getString(R.string.mail_share_body), note.getShortenedUrl(), note.getShortenedUrl())));
                                // The chooser title is a fixed English literal, not a string
                                // resource.
                                startActivity(Intent.createChooser(i, "Select email application."));
                            }
                        }
                    }
                });
    }

    protected void setUIShareMore() {
        setUIShareSocialNetwork(moreIcon, R.drawable.share_more,
                R.string.share_fragment_more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same null guard as email and WhatsApp.
                        if (instagramBitmap == null) {
                            Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                        } else {
                            String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "title", null);
                            if (path == null) {
                                Toast.makeText(getActivity(), getString(R.string.error_creating_image),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Uri screenshotUri = Uri.parse(path);
                                Intent i = new Intent(Intent.ACTION_SEND);
                                // The image/png type lets any app that accepts an image share
                                // appear in the chooser.
                                i.setType("image/png");
                                i.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                // The chooser title comes from note_action_2.
                                startActivity(Intent.createChooser(i, getString(R.string.note_action_2)));
                            }
                        }
                    }
                });
    }

}
