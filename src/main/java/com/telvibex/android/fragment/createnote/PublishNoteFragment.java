/*
 * Shows the last step of creating a note: an editable title, an image preview, a grid of share
 * targets and a private option, then publishes the note through NotesController. The note arrives
 * as a serialized argument. onCreate loads its image into instagramBitmap on a background thread,
 * and onCreateView fills the injected views with setupUI and then updateNoteInfo. Login-based
 * network rows toggle click flags in the ShareNoteManager singleton and either light up at once or
 * start a login activity, whose result onActivityResult uses to light the row. Publishing, from
 * the menu item or the button, first copies the image to a gallery folder, then reads every
 * checkbox, calls publishNote and, on success, hands off to Instagram, WhatsApp or mail, or
 * returns to the main screen.
 */
package com.telvibex.android.fragment.createnote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.settings.EvernoteActivity;
import com.telvibex.android.activity.settings.FacebookActivity;
import com.telvibex.android.activity.settings.FacebookPagesActivity;
import com.telvibex.android.activity.settings.TumblrActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.NotesController;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.NoteResponse;
import com.telvibex.java.session.UserSession;
import com.telvibex.java.util.ImageUtils;
import com.telvibex.java.util.PackageCkecker;
import com.telvibex.java.util.ShareNoteManager;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

public class PublishNoteFragment extends BaseFragment {
    private static final String TAG = PublishNoteFragment.class.getSimpleName();

    /**
     * Assigned by PublishNoteFragment$$ViewInjector.inject and nulled by its reset. They must not
     * be private, because the injector writes them directly.
     */
    @InjectView(R.id.title_edittext) public EditText titleEditText;
    @InjectView(R.id.preview_imageview) public ImageView previewImageView;
    @InjectView(R.id.social_sharing_title_layout) public ViewGroup socialSharingTitleLayout;
    @InjectView(R.id.sharenote_row1_lyt) public ViewGroup shareRow1Layout;
    @InjectView(R.id.sharenote_row2_lyt) public ViewGroup shareRow2Layout;
    @InjectView(R.id.sharenote_row3_lyt) public ViewGroup shareRow3Layout;
    @InjectView(R.id.sharenote_row4_lyt) public ViewGroup shareRow4Layout;
    @InjectView(R.id.extra_options_title_layout) public ViewGroup extraOptionsTitleLayout;
    @InjectView(R.id.private_option_layout) public ViewGroup isPrivateOptionLayout;

    protected ArrayList<String> noteTags;

    /**
     * Assigned by setupUI from the private option row. updateNoteInfo seeds it from the note, and
     * continuePublishingNote reads it as the privacy flag.
     */
    protected CheckBox optionPrivateCheckbox;

    /**
     * The eight share cells, taken by setupUIShareSocialNetworks from four two-column rows. Each
     * cell holds a checkbox and an image under ids shared by all cells, so a cell's state lives
     * entirely in those child views.
     */
    protected LinearLayout shareFacebookLayout;
    protected LinearLayout shareTwitterLayout;
    protected LinearLayout shareFacebookPagesLayout;
    protected LinearLayout shareEvernoteLayout;
    protected LinearLayout shareTumblrLayout;
    protected LinearLayout shareInstagramLayout;
    protected LinearLayout shareWhatsappLayout;
    protected LinearLayout shareMailLayout;

    /**
     * Filled by the background thread started in onCreate. It stays null if loading fails or has
     * not yet finished. It is used for the gallery copy and for Instagram, WhatsApp and mail
     * sharing.
     */
    protected Bitmap instagramBitmap;

    /**
     * The note is stored as Serializable under the key "note", and onCreate reads it back with the
     * same key, so both places must change together.
     */
    public static PublishNoteFragment newInstance(Note note) {
        final PublishNoteFragment fragment = new PublishNoteFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("note", note);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Request code for the Facebook login activity. The other networks pass bare codes to
     * handleSocialNetworkWasChecked: 33 Twitter, 34 Facebook Pages, 32 Evernote and 35 Tumblr.
     */
    public static final int REQUEST_CODE_FACEBOOK = 30;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_publish_note, menu);
        final MenuItem goToPublishItem = menu.findItem(R.id.action_go_to_publish);

        View goToPublishActionView = goToPublishItem.getActionView();
        // The item uses a custom action view, which does not trigger onOptionsItemSelected by
        // itself. Its click listener therefore forwards the tap by hand.
        goToPublishActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(goToPublishItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the publish item is handled. It starts the same requestPublishNote path as the
        // on-screen publish button.
        switch (item.getItemId()) {
            case R.id.action_go_to_publish:
                requestPublishNote();
                return false;
        }

        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish_note;
    }

    /**
     * The note being published, read from the arguments in onCreate. Every later step, from
     * updateNoteInfo to the publish callback, reads from it.
     */
    protected Note note;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, and the publish
        // menu item would not appear.
        setHasOptionsMenu(true);

        this.note = (Note) getArguments().getSerializable("note");

        // Picasso's get() loads synchronously and may not run on the main thread, so the bitmap is
        // fetched on a plain thread. skipMemoryCache keeps this full bitmap out of Picasso's
        // cache. Nothing waits for this thread, so publishing before it finishes sees
        // instagramBitmap still null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A local file takes precedence over the remote URL, the same rule that
                    // updateNoteInfo uses for the preview.
                    File imageFile = note.getLocalImageFile();

                    if (imageFile != null) {
                        instagramBitmap = Picasso.with(getActivity()).load(imageFile).skipMemoryCache().get();
                    } else {
                        String imageUrl = note.getImageUrl();
                        instagramBitmap = Picasso.with(getActivity()).load(imageUrl).skipMemoryCache().get();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupUI must run before updateNoteInfo, because updateNoteInfo sets
        // optionPrivateCheckbox, which setupUI assigns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupUI();
        updateNoteInfo();

        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The whole title is reset to black first, so a word that stops matching loses its
                // colour. Setting spans does not change the text, so it does not fire this watcher
                // again.
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                //Highlight @mentions
                Matcher mentionsMatcher = Pattern.compile("(^@| @)\\w+", Pattern.MULTILINE).matcher(text);
                while (mentionsMatcher.find()) {
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionbar_text_green_enabled)), mentionsMatcher.start(), mentionsMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                //Highlight #tags
                Matcher tagsMatcher = Pattern.compile("(#)\\w+").matcher(text);
                while (tagsMatcher.find()) {
                    text.setSpan(new ForegroundColorSpan(Color.RED), tagsMatcher.start(), tagsMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ShareNoteManager.getInstance().setShare(false);
        ShareNoteManager.getInstance().setIsFirstTime(false);

        //Si el usuario presiono el checkbox de facebook
        //Y el usuario habia logeado con facebook
        //Seteamos el checkbox como enabled y el icono de facebook a color
        if (ShareNoteManager.getInstance().isClickFB() || resultCode == REQUEST_CODE_FACEBOOK) {
            // Facebook turns on only when its session is active, whether it was triggered by the
            // click flag or by a result code equal to REQUEST_CODE_FACEBOOK.
            if (UserSession.getInstance().isFacebookEnabled()) {
                int color = getResources().getColor(R.color.blue_facebook);
                int imageResource = R.drawable.share_icon_facebook_enabled;

                enableCheckBoxState(this.shareFacebookLayout, imageResource, color);
            }
        }
        //Si el usuario presiono el checkbox de facebook pages
        //Y el usuario habia logeado con facebook pages
        //Seteamos el checkbox como enabled y el icono de facebook-pages a color
        if (ShareNoteManager.getInstance().isClickFBPages()) {
            if (UserSession.getInstance().isFacebookPagesEnabled()) {
                int color = getResources().getColor(R.color.blue_facebook);
                int imageResource = R.drawable.share_icon_facebook_pages_enabled;

                enableCheckBoxState(this.shareFacebookPagesLayout, imageResource, color);
            }
        }
        //Si el usuario presiono el checkbox de tumblr
        //Y el usuario habia logeado con tumblr (o se recibio su resultCode)
        //Seteamos el checkbox como enabled y el icono de tumblr a color
        if (ShareNoteManager.getInstance().isClickTumblr() && UserSession.getInstance().isTumblrEnabled() || resultCode == 35) {
            int color = getResources().getColor(R.color.black_tumblr);
            int imageResource = R.drawable.share_icon_tumblr_enabled;

            enableCheckBoxState(this.shareTumblrLayout, imageResource, color);
        }
        //Si el usuario presiono el checkbox de twitter
        //Y el usuario habia logeado con twitter (o se recibio su resultCode)
        //Seteamos el checkbox como enabled y el icono de twitter a color
        if (ShareNoteManager.getInstance().isClickTwitter() && UserSession.getInstance().isTwitterEnabled() || resultCode == 33) {
            int color = getResources().getColor(R.color.blue_twitter);
            int imageResource = R.drawable.share_icon_twitter_enabled;

            enableCheckBoxState(this.shareTwitterLayout, imageResource, color);
        }
        //Si el usuario presiono el checkbox de evernote
        //Y el usuario habia logeado con evernote (o se recibio su resultCode)
        //Seteamos el checkbox como enabled y el icono de evernote a color
        if (ShareNoteManager.getInstance().isClickEvernote() && UserSession.getInstance().isEvernoteEnabled() || resultCode == 32) {
            int color = getResources().getColor(R.color.green_evernote);
            int imageResource = R.drawable.share_icon_evernote_enabled;

            enableCheckBoxState(this.shareEvernoteLayout, imageResource, color);
        }
        Log.d("REQUEST CODE", "CODE " + requestCode);
        Log.d("RESULT CODE", "CODE " + resultCode);
    }

    /**
     * Fills both section headers, wires the share grid and keeps the private option's checkbox for
     * later reads.
     */
    private void setupUI() {
        setupTitle(socialSharingTitleLayout, R.string.publishnote_social_title);
        setupUIShareSocialNetworks();
        setupTitle(extraOptionsTitleLayout, R.string.publishnote_extra_title);
        optionPrivateCheckbox = setUIExtraOption(isPrivateOptionLayout, R.drawable.option_private, R.string.publishnote_option_private);
    }

    /**
     * Each header layout must hold a TextView with id header_label. Otherwise findViewById returns
     * null and setText throws.
     */
    private void setupTitle(ViewGroup headerLayout, int titleResource) {
        ((TextView) headerLayout.findViewById(R.id.header_label)).setText(titleResource);
    }

    /**
     * Row and column give each network's place. Row 1 holds Facebook and Twitter, row 2 Facebook
     * Pages and Evernote, row 3 Tumblr and Instagram, and row 4 WhatsApp and mail. Every cell
     * reuses the same column ids, so each lookup is scoped to its row layout.
     */
    protected void setupUIShareSocialNetworks() {
        shareFacebookLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column1_lyt);
        shareTwitterLayout = (LinearLayout) shareRow1Layout.findViewById(R.id.sharenote_column2_lyt);
        shareFacebookPagesLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column1_lyt);
        shareEvernoteLayout = (LinearLayout) shareRow2Layout.findViewById(R.id.sharenote_column2_lyt);
        shareTumblrLayout = (LinearLayout) shareRow3Layout.findViewById(R.id.sharenote_column1_lyt);
        shareInstagramLayout = (LinearLayout) shareRow3Layout.findViewById(R.id.sharenote_column2_lyt);
        shareWhatsappLayout = (LinearLayout) shareRow4Layout.findViewById(R.id.sharenote_column1_lyt);
        shareMailLayout = (LinearLayout) shareRow4Layout.findViewById(R.id.sharenote_column2_lyt);

        // The click flag is toggled before handleSocialNetworkWasChecked, so onActivityResult can
        // tell that this row started a login. Facebook always passes false for firstTime, so an
        // active session lights the row at once.
        setUIShareSocialNetwork(shareFacebookLayout, R.drawable.share_icon_facebook_disabled, R.string.publishnote_facebook, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = UserSession.getInstance().isFacebookEnabled();
                int color = getResources().getColor(R.color.blue_facebook);
                int enabledResource = R.drawable.share_icon_facebook_enabled;
                int disabledResource = R.drawable.share_icon_facebook_disabled;

                ShareNoteManager.getInstance().setIsClickFB(!ShareNoteManager.getInstance().isClickFB());
                handleSocialNetworkWasChecked(shareFacebookLayout, enabled, R.string.publishnote_facebook, FacebookActivity.class, color, enabledResource, disabledResource, REQUEST_CODE_FACEBOOK, false);
            }
        });

        setUIShareSocialNetwork(shareTwitterLayout, R.drawable.share_icon_twitter_disabled, R.string.publishnote_twitter, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = UserSession.getInstance().isTwitterEnabled();
                int color = getResources().getColor(R.color.blue_twitter);
                int enabledResource = R.drawable.share_icon_twitter_enabled;
                int disabledResource = R.drawable.share_icon_twitter_disabled;
                boolean firstClick = ShareNoteManager.getInstance().isFirstClickTwitter();

                if(firstClick) {
                    ShareNoteManager.getInstance().setIsFirstClickTwitter(false);
                }

                ShareNoteManager.getInstance().setIsClickTwitter(!ShareNoteManager.getInstance().isClickTwitter());
                handleSocialNetworkWasChecked(shareTwitterLayout, enabled, R.string.publishnote_twitter, TwitterActivity.class, color, enabledResource, disabledResource, 33, false);
            }
        });

        setUIShareSocialNetwork(shareFacebookPagesLayout, R.drawable.share_icon_facebook_pages_disabled, R.string.publishnote_facebook_pages, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = UserSession.getInstance().isFacebookPagesEnabled();
                int color = getResources().getColor(R.color.blue_facebook);
                int enabledResource = R.drawable.share_icon_facebook_pages_enabled;
                int disabledResource = R.drawable.share_icon_facebook_pages_disabled;
                // firstClick is read before it is cleared, so the first click passes true.
                // handleSocialNetworkWasChecked then opens the login activity even when the
                // session is already active. Later clicks pass false and can light the row
                // directly.
                boolean firstClick = ShareNoteManager.getInstance().isFirstClickFBPages();

                if(firstClick) {
                    ShareNoteManager.getInstance().setIsFirstClickFBPages(false);
                }

                ShareNoteManager.getInstance().setIsClickFBPages(!ShareNoteManager.getInstance().isClickFBPages() ?  true : false);
                handleSocialNetworkWasChecked(shareFacebookPagesLayout, enabled, R.string.publishnote_facebook_pages, FacebookPagesActivity.class, color, enabledResource, disabledResource, 34, firstClick);
            }
        });

        setUIShareSocialNetwork(shareEvernoteLayout, R.drawable.share_icon_evernote_disabled, R.string.publishnote_evernote, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = UserSession.getInstance().isEvernoteEnabled();
                int color = getResources().getColor(R.color.green_evernote);
                int enabledResource = R.drawable.share_icon_evernote_enabled;
                int disabledResource = R.drawable.share_icon_evernote_disabled;
                // Same first-click rule as Facebook Pages, with request code 32.
                boolean firstClick = ShareNoteManager.getInstance().isFirstClickEvernote();

                if(firstClick) {
                    ShareNoteManager.getInstance().setIsFirstClickEvernote(false);
                }

                ShareNoteManager.getInstance().setIsClickEvernote(!ShareNoteManager.getInstance().isClickEvernote() ? true : false);
                handleSocialNetworkWasChecked(shareEvernoteLayout, enabled, R.string.publishnote_evernote, EvernoteActivity.class, color, enabledResource, disabledResource, 32, firstClick);
            }
        });

        setUIShareSocialNetwork(shareTumblrLayout, R.drawable.share_icon_tumblr_disabled, R.string.publishnote_tumblr, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean enabled = UserSession.getInstance().isTumblrEnabled();
                int color = getResources().getColor(R.color.black_tumblr);
                int enabledResource = R.drawable.share_icon_tumblr_enabled;
                int disabledResource = R.drawable.share_icon_tumblr_disabled;
                // Same first-click rule as Facebook Pages, with request code 35.
                boolean firstClick = ShareNoteManager.getInstance().isFirstClickTumblr();

                if(firstClick) {
                    ShareNoteManager.getInstance().setIsFirstClickTumblr(false);
                }

                ShareNoteManager.getInstance().setIsClickTumblr(!ShareNoteManager.getInstance().isClickTumblr() ? true : false);
                handleSocialNetworkWasChecked(shareTumblrLayout, enabled, R.string.publishnote_tumblr, TumblrActivity.class, color, enabledResource, disabledResource, 35, firstClick);
            }
        });

        // Instagram, WhatsApp and mail need no login. Their clicks go to dedicated methods, and
        // checking one of the three unchecks the other two.
        setUIShareSocialNetwork(shareInstagramLayout, R.drawable.share_icon_instagram_disabled, R.string.publishnote_instagram, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableInstagramCheckBox();
            }
        });

        setUIShareSocialNetwork(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled, R.string.publishnote_whatsapp, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableWhatsappCheckBox();
            }
        });

        setUIShareSocialNetwork(shareMailLayout, R.drawable.share_icon_mail_disabled, R.string.publishnote_mail, new View.OnClickListener() {
            @Override
            public void onClick(View view) { enableMailCheckBox(); }
        });

    }

    /**
     * Called from the checkbox's click listener, which runs after the box has toggled, so
     * isChecked is already the new state. Checking it unchecks WhatsApp and mail.
     */
    public void enableInstagramCheckBox() {
        CheckBox checkBox = (CheckBox) shareInstagramLayout.findViewById(R.id.sharenote_checkbox);
        boolean enabled = checkBox.isChecked();

        if(enabled) {
            /*DISABLE WHATSAPP & EMAIL*/
            this.disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
            this.disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);

            // If Instagram is missing, the box is unchecked again and its store page opens
            // instead. The row stays unchecked when the user comes back.
            if (!PackageCkecker.isPackageInstalled(getActivity(), "com.instagram.android")) {
                this.disableCheckBoxState(shareInstagramLayout, R.drawable.share_icon_instagram_disabled);

                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                startActivity(storeIntent);
                return;
            }

            int color = getResources().getColor(R.color.blue_instagram);
            int imageResource = R.drawable.share_icon_instagram_enabled;

            this.enableCheckBoxState(this.shareInstagramLayout, imageResource, color);
            return;
        }
        this.disableCheckBoxState(shareInstagramLayout, R.drawable.share_icon_instagram_disabled);
    }

    /**
     * Mail needs no installed app, so checking it only unchecks Instagram and WhatsApp and colours
     * its own row.
     */
    public void enableMailCheckBox() {
        CheckBox checkBox = (CheckBox) shareMailLayout.findViewById(R.id.sharenote_checkbox);
        boolean enabled = checkBox.isChecked();

        if(enabled) {
            /*DISABLE INSTAGRAM & WHATSAPP*/
            this.disableCheckBoxState(shareInstagramLayout, R.drawable.share_icon_instagram_disabled);
            this.disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);

            int color = getResources().getColor(R.color.blue_mail);
            int imageResource = R.drawable.share_icon_mail_enabled;

            this.enableCheckBoxState(this.shareMailLayout, imageResource, color);
            return;
        }
        this.disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);
    }

    public void enableWhatsappCheckBox() {
        CheckBox checkBox = (CheckBox) this.shareWhatsappLayout.findViewById(R.id.sharenote_checkbox);
        boolean enabled = checkBox.isChecked();

        if(enabled) {
            /*DISABLE INSTAGRAM & EMAIL*/
            this.disableCheckBoxState(shareInstagramLayout, R.drawable.share_icon_instagram_disabled);
            this.disableCheckBoxState(shareMailLayout, R.drawable.share_icon_mail_disabled);

            // Same flow as Instagram: without the app the box is unchecked again and the WhatsApp
            // store page opens.
            if (!PackageCkecker.isPackageInstalled(getActivity(), "com.whatsapp")) {
                this.disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);

                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                startActivity(storeIntent);
                return;
            }

            int color = getResources().getColor(R.color.green_whatsapp);
            int imageResource = R.drawable.share_icon_whatsapp_enabled;

            this.enableCheckBoxState(this.shareWhatsappLayout, imageResource, color);
            return;
        }
        this.disableCheckBoxState(shareWhatsappLayout, R.drawable.share_icon_whatsapp_disabled);
    }

    /**
     * isEnabled is the network's session state, while enabled is the checkbox state after the
     * click. For example, a Facebook Pages click with an active session on the first click takes
     * the login branch, because firstTime is true. The row is then lit later by onActivityResult.
     */
    protected void handleSocialNetworkWasChecked(LinearLayout socialNetworkLayout, boolean isEnabled, int socialNetworkNameResourceId, Class<? extends Activity> socialNetworkActivityClass, int enabledTextColor, int enableImageResource, int disabledImageResource, int requestCode, boolean firstTime) {
        CheckBox checkBox = (CheckBox) socialNetworkLayout.findViewById(R.id.sharenote_checkbox);

        boolean enabled = checkBox.isChecked();

        if (enabled) {
            //Si el usuario clickeo el checkbox y ya estaba autenticado en la red social.
            if(isEnabled && firstTime == false) {
                //Coloreamos el icono y el texto de la red social.
                enableCheckBoxState(socialNetworkLayout, enableImageResource, enabledTextColor);
            } else {
                //Intentar hacer el login/registro en la red social
                checkBox.setChecked(false);
                enableSocialNetwork(socialNetworkActivityClass, requestCode);
            }
            return;
        }

        disableCheckBoxState(socialNetworkLayout, disabledImageResource);
    }

    /**
     * Greys the text, unchecks the box and shows the given disabled icon. setChecked does not call
     * click listeners, so this never re-enters the toggle methods.
     */
    protected void disableCheckBoxState(LinearLayout socialNetworkLayout, int imageResource) {
        CheckBox checkBox = (CheckBox) socialNetworkLayout.findViewById(R.id.sharenote_checkbox);
        ImageView imageView = (ImageView) socialNetworkLayout.findViewById(R.id.sharenote_image);

        int textColor = getResources().getColor(R.color.actionbar_text_gray_disabled);
        checkBox.setTextColor(textColor);
        checkBox.setChecked(false);

        Drawable disabledImage = getResources().getDrawable(imageResource);
        imageView.setImageDrawable(disabledImage);
    }

    /**
     * Also used by onActivityResult to check a box from code once a login has succeeded. Callers
     * pass a colour value, not a colour resource id.
     */
    public void enableCheckBoxState(LinearLayout socialNetworkLayout, int imageResource, int enabledTextColor) {
        CheckBox checkBox = (CheckBox) socialNetworkLayout.findViewById(R.id.sharenote_checkbox);
        ImageView imageView = (ImageView) socialNetworkLayout.findViewById(R.id.sharenote_image);

        checkBox.setChecked(true);
        checkBox.setTextColor(enabledTextColor);
        Drawable enabledImage = getResources().getDrawable(imageResource);
        imageView.setImageDrawable(enabledImage);
    }

    /**
     * The listener goes on the checkbox, not on the cell, so only taps on the checkbox toggle a
     * network. Taps on the icon do nothing.
     */
    protected void setUIShareSocialNetwork(LinearLayout socialNetworkLayout, int iconResourceId, int titleResourceId, View.OnClickListener clickListener) {
        ((CheckBox) socialNetworkLayout.findViewById(R.id.sharenote_checkbox)).setText(titleResourceId);
        ((ImageView) socialNetworkLayout.findViewById(R.id.sharenote_image)).setImageDrawable(getResources().getDrawable(iconResourceId));
        socialNetworkLayout.findViewById(R.id.sharenote_checkbox).setOnClickListener(clickListener);
    }

    /**
     * Unlike the share cells, the listener sits on the whole row and flips the checkbox itself.
     * The returned checkbox is the one publishing reads.
     */
    private CheckBox setUIExtraOption(ViewGroup extraOptionLayout, int imageResourceId, int textResourceId) {
        ((ImageView) extraOptionLayout.findViewById(R.id.publishnote_extra_image)).setImageResource(imageResourceId);
        ((TextView) extraOptionLayout.findViewById(R.id.publishnote_extra_text)).setText(textResourceId);

        final CheckBox optionCheckbox = (CheckBox) extraOptionLayout.findViewById(R.id.publishnote_extra_checkbox);

        extraOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionCheckbox.setChecked(!optionCheckbox.isChecked());
            }
        });

        return optionCheckbox;
    }

    /**
     * Loads asynchronously into the preview with the same file-over-URL rule as onCreate. The
     * title field starts from the note's title, and publishing reads the field, so edits here
     * replace the note's title.
     */
    private void updateNoteInfo() {
        titleEditText.setText(note.getTitle());

        File imageFile = note.getLocalImageFile();
        if (imageFile != null) {
            Picasso.with(getActivity())
                    .load(imageFile)
                    .skipMemoryCache().into(previewImageView);
        } else {
            String imageUrl = note.getImageUrl();
            Picasso.with(getActivity()).load(imageUrl).into(previewImageView);
        }

        optionPrivateCheckbox.setChecked(note.isPrivate());
    }

    @OnClick(R.id.publish_button)
    public void onPublishButtonPressed() {
        requestPublishNote();
    }

    private void requestPublishNote() {
        // The loading dialog stays up until publishNote's onSuccess or onError dismisses it.
        getBaseActivity().showLoadingDialog(getString(R.string.publishnote_loading));

        boolean needsToBeSavedInGallery = true;

        if (needsToBeSavedInGallery) {
            // The gallery copy is named after the note id: note id 42 becomes "42.png" in a
            // Telvibex folder on external storage.
            String folderName = Environment.getExternalStorageDirectory()+"/Telvibex";
            String imageName = note.getNoteId()+".png";

            // A local file is copied as it is, and publishing goes on as if the copy succeeded.
            // Otherwise instagramBitmap is first written to internal storage under TemporalNotes,
            // and the result of the gallery copy decides whether an error shows.
            File f = this.note.getLocalImageFile();
            if(f != null) {
                ImageUtils.saveFileImageToGallery(getActivity(), f, folderName, imageName);
                continuePublishingNote(true);
            } else {
                // This relies on instagramBitmap from onCreate's background thread, which may not
                // have finished yet.
                f = ImageUtils.saveToInternalStorage(getActivity(),instagramBitmap, "TemporalNotes", "noteToGallery.png", true);
                boolean sucess = ImageUtils.saveFileImageToGallery(getActivity(), f, folderName, imageName);
                continuePublishingNote(sucess);
            }
        } else {
            continuePublishingNote(true);
        }
    }

    protected void continuePublishingNote(boolean savedInGallerySucess) {
        // A failed gallery copy only shows an error message. Publishing still goes ahead.
        if (!savedInGallerySucess) {
            getBaseActivity().showErrorMessage(getString(R.string.gallery_saved_error));
        }

        final String noteStatus = note.getType();
        // Any type other than "draft" counts as already published. A "draft" gives isPublished
        // false and shows the published toast on success. Any other type is treated as a settings
        // change and shows no toast.
        final boolean isPublished = !"draft".equals(noteStatus);

        final String noteBody = note.getBody();
        // The title comes from the edit field, while the body is taken unchanged from the note.
        final String noteTitle = titleEditText.getText().toString();
        final String suffixText = "";
        // Share choices are read from the checkbox states at publish time, not from
        // ShareNoteManager's click flags.
        final boolean facebookShare = ((CheckBox) shareFacebookLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean facebookpagesShare = ((CheckBox) shareFacebookPagesLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean twitterShare = ((CheckBox) shareTwitterLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean evernoteShare = ((CheckBox) shareEvernoteLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean tumblrShare = ((CheckBox) shareTumblrLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean instagramShare = ((CheckBox) shareInstagramLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean whatsappShare = ((CheckBox) shareWhatsappLayout.findViewById(R.id.sharenote_checkbox)).isChecked();
        final boolean mailShare = ((CheckBox) shareMailLayout.findViewById(R.id.sharenote_checkbox)).isChecked();

        final boolean isPrivate = optionPrivateCheckbox.isChecked();
        // Kept as the note has it: the privacy settings' default for a new note, sent with its style.
        final boolean useComments = note.isAllowsComments();

        final boolean isFeatured = false;
        final boolean isChangingSettings = isPublished;

        // Only the login-based networks are sent with the request. Instagram, WhatsApp and mail
        // are acted on locally in onSuccess.
        NotesController.getInstance().publishNote(getActivity(), note, noteTitle, noteBody,
                useComments, isFeatured, isPrivate, noteTags, suffixText,
                facebookShare, facebookpagesShare, twitterShare, tumblrShare, evernoteShare, false, new BaseController.ApiResponseCallback<NoteResponse>() {
                    @Override
                    public void onSuccess(NoteResponse data) {
                        if(!isChangingSettings) {
                            Toast.makeText(getActivity(), getString(R.string.toast_note_published), Toast.LENGTH_LONG).show();
                        }

                        getBaseActivity().dismissLoadingDialog();

                        if(instagramShare) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                            if(instagramBitmap != null) {
                                instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                // insertImage adds the bitmap to the device's MediaStore and
                                // returns its content URI as a string, or null on failure. A null
                                // result falls back to the main screen without sharing.
                                String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);

                                if (path == null) {
                                    startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
                                } else {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                    // setPackage sends the image straight to Instagram instead of
                                    // showing a chooser.
                                    shareIntent.setPackage("com.instagram.android");

                                    startActivity(MainActivity.getCallingIntentNewTaskSharing(getActivity(), shareIntent));
                                }
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                                startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
                            }
                        } else {
                            if(whatsappShare) {
                                // Installation is checked again here, because the app may have
                                // been removed since the box was ticked.
                                if(!PackageCkecker.isPackageInstalled(getActivity(), "com.whatsapp")) {
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                    storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                                    startActivity(storeIntent);
                                } else {
                                    // On this path a missing bitmap or a failed insert only shows
                                    // a toast. Unlike the Instagram path, it does not open the
                                    // main screen.
                                    if(instagramBitmap == null) {
                                        Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                                    } else {
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                                        instagramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);

                                        if (path == null) {
                                            Toast.makeText(getActivity(), getString(R.string.error_creating_image), Toast.LENGTH_LONG).show();
                                        } else {

                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setType("image/*");
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                                            shareIntent.setPackage("com.whatsapp");

                                            startActivity(MainActivity.getCallingIntentNewTaskSharing(getActivity(), shareIntent));
                                        }
                                    }
                                }
                            } else {
                                if(mailShare) {
                                    String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), instagramBitmap, "Telvibex", null);

                                    // ACTION_SENDTO with a mailto URI limits the handlers to mail
                                    // apps. The recipient is left empty for the user to fill in.
                                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
                                    // The image is only attached when it could be stored
                                    if (path != null) {
                                        Uri screenshotUri = Uri.parse(path);
                                        emailIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                                    }
                                    // The subject is formatted with the current user's name. The
                                    // body is built from HTML and carries the note's shortened URL
                                    // twice, once for each placeholder in the string.
                                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(getString(R.string.mail_share_topic), UserSession.getInstance().getUser().getUsername()));
                                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(String.format(getString(R.string.mail_share_body), note.getShortenedUrl(), note.getShortenedUrl())));

                                    startActivity(MainActivity.getCallingIntentNewTaskSharing(getActivity(), emailIntent));
                                } else {
                                    // With no local share chosen, the user returns to the main
                                    // screen.
                                    startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {
                        getBaseActivity().dismissLoadingDialog();
                        getBaseActivity().showGenericErrorMessage();
                    }
                });
    }
}
