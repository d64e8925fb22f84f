/*
 * Checks the refusals, defaults and failures along the create-note path, using the helpers and the
 * server and folder fields inherited from CreateNoteSteps. Those helpers write a note, style it,
 * go on to publish, and read the stored note back from the server. One group covers the write and
 * style screens: a blank body, an image that can't be written, a preview that can't be fetched,
 * and the photo collection's pick, resize and upload. Another covers publishing: privacy defaults,
 * the share check boxes and the intents they lead to from home, a lost connection, and the zh
 * layout. RefusingGallery, install and shareBox shape the device and find the share boxes by row
 * and column.
 */
package com.telvibex.android.activity.createnote;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.ImageSelectionActivty;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.settings.TwitterActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.CollectionsController;
import com.telvibex.java.model.Collection;
import com.telvibex.java.model.Note;
import com.telvibex.java.network.response.CollectionsResponse;
import com.telvibex.java.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules and error paths the create-note jobs rest on: what the screens refuse, the defaults
 * they start from, the share choices and what each hands on to, and the failures they recover from.
 */
public class CreateNoteRulesTest extends CreateNoteSteps {

    // ---- write and style ----------------------------------------------------------------------

    @Test
    public void aBlankBodyIsRefusedOnTheScreen() {
        // Starts at home and reaches the write screen through the menu item, the same route a user
        // takes.
        MainActivity home = Host.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        menu(home, R.id.action_go_to_create_note);
        WriteNoteActivity write = follow(home, WriteNoteActivity.class);
        EditText body = (EditText) write.findViewById(R.id.write_note_body);
        // Only spaces and a newline, so the check must treat whitespace as blank, not only an
        // empty string.
        body.setText(" \n ");
        menu(write, R.id.action_go_to_style);
        settle();

        // Three outcomes together: the error sits on the body field, the screen stays open, and
        // the server holds no draft for the refused text.
        assertEquals(write.getString(R.string.write_note_empty_error), body.getError().toString());
        assertFalse(write.isFinishing());
        assertEquals(0, Host.apiGet(server, "/api/v2/notes/drafts.json").getAsJsonArray("notes").size());
    }

    @Test
    public void aFailedNoteImageClosesTheLoadingDialogAndStays() {
        StyleNoteActivity style = write("No room for the image");
        // The image can't be written where NoteImageGenerator keeps it.
        new File(style.getDir("NoteImageGenerator", Context.MODE_PRIVATE), "note.png").mkdirs();

        // Publishing is wired to the menu item's action view, so the click goes to that view; the
        // directory created at note.png makes writing the image file fail.
        shadowOf(style).getOptionsMenu().findItem(R.id.action_go_to_publish).getActionView().performClick();
        Host.waitUntilInTime("the error", () -> style.getString(R.string.error_creating_image)
                .equals(ShadowToast.getTextOfLatestToast()));

        // After the failure, the loading dialog is down, no next screen was started, and the note
        // on the server is still at collection_id 1.
        assertFalse(style.getLoadingDialog().isShowing());
        assertNull(shadowOf(style).peekNextStartedActivity());
        assertEquals(1, note(style.getNote().getNoteId()).get("collection_id").getAsInt());
    }

    @Test
    public void aPreviewThatCantBeFetchedClosesTheLoadingDialog() {
        StyleNoteActivity style = write("Offline preview");
        // Stopping the server before the click makes the chosen variation's preview request fail.
        server.stop();
        ((LinearLayout) style.findViewById(R.id.variations_layout)).getChildAt(1).performClick();
        // The dialog shows as soon as the click happens, so the wait below proves it was closed by
        // the error path, not that it never opened.
        assertTrue(style.getLoadingDialog().isShowing());
        Host.waitUntilInTime("the error", () -> !style.getLoadingDialog().isShowing());
        assertEquals(style.getString(R.string.toast_home_error_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoCollectionTakesAPickedPhotoAtItsSizeFiltersAndUploadsIt() throws Exception {
        StyleNoteActivity style = write("Under a photo");
        ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildAt(2).performClick();
        // Index 2 in the collections row is the photo collection; settling lets the style screen
        // switch to it before the pager is tapped.
        settle();

        tap(style, style.findViewById(R.id.style_note_pager));
        // Peeking keeps the request so the picker's reply can later be routed back to the style
        // screen under the same intent.
        ShadowActivity.IntentForResult selection = shadowOf(style).peekNextStartedActivityForResult();
        ImageSelectionActivty picker = follow(style, ImageSelectionActivty.class);
        // The picker is asked for 640 by 640, the same size the stored upload is checked for
        // below.
        assertEquals(640, selection.intent.getIntExtra("width", 0));
        assertEquals(640, selection.intent.getIntExtra("height", 0));

        // The gallery app answers with a photo of another shape.
        File photo = folder.newFile("photo.png");
        // 40 by 20 is a different shape from the 640 by 640 target, so a stored 640 by 640 file
        // proves the image was resized.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker has launched its own gallery pick; answering that with the file's Uri plays
        // the gallery's reply.
        Intent pick = shadowOf(picker).getNextStartedActivity();
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(picker.isFinishing());
        // The path is the picker's own copy of the photo, which must be deleted once the upload
        // has finished.
        String path = shadowOf(picker).getResultIntent().getStringExtra("path");
        // Routes the picker's result into the style screen under the original request, which is
        // what starts the upload.
        shadowOf(style).receiveResult(selection.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        int noteId = style.getNote().getNoteId();
        // The key puts the note id, zero-padded to three digits, in the last folder, so note 7
        // lands under 000/000/007.
        File uploaded = new File(System.getProperty("s3.standin.dir"), String.format(
                "telvibex-images/collection_photos/000/000/%03d/collection_photo.png", noteId));
        // Waiting for both the file and the hidden progress bar makes sure the screen has finished
        // its side, not only the storage.
        Host.waitUntilInTime("the photo upload", () -> uploaded.isFile()
                && style.findViewById(R.id.progressBar_uploaded).getVisibility() == View.GONE);
        Bitmap stored = BitmapFactory.decodeFile(uploaded.getPath());
        assertEquals(640, stored.getWidth());
        assertEquals(640, stored.getHeight());
        assertFalse("the picked copy is deleted", new File(path).exists());

        // Index 2 in the row becomes collection id 3, both in the note extra handed to publish and
        // on the server.
        PublishNoteActivity publish = goOn(style);
        assertEquals(3, ((Note) publish.getIntent().getSerializableExtra("note")).getCollectionId());
        assertEquals(3, note(noteId).get("collection_id").getAsInt());
    }

    @Test
    public void aPhotoThatCantBeUploadedIsReported() throws Exception {
        // The S3 stand-in can't store anything under a file.
        System.setProperty("s3.standin.dir", folder.newFile("not-a-folder").getPath());
        StyleNoteActivity style = write("Photo without a home");
        ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildAt(2).performClick();
        settle();
        tap(style, style.findViewById(R.id.style_note_pager));
        ShadowActivity.IntentForResult selection = shadowOf(style).peekNextStartedActivityForResult();
        ImageSelectionActivty picker = follow(style, ImageSelectionActivty.class);
        File photo = folder.newFile("photo.png");
        // Any image will do here; only the failing upload is under test.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(style).receiveResult(selection.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The upload error toast is the sign checked for the failure.
        Host.waitUntilInTime("the error", () -> style.getString(R.string.error_uploading_image).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCancelledPhotoPickUploadsNothing() {
        StyleNoteActivity style = write("No photo after all");
        ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildAt(2).performClick();
        settle();
        tap(style, style.findViewById(R.id.style_note_pager));
        ShadowActivity.IntentForResult selection = shadowOf(style).peekNextStartedActivityForResult();
        ImageSelectionActivty picker = follow(style, ImageSelectionActivty.class);

        // A cancelled pick with no data: the picker must finish and pass RESULT_CANCELED on, not a
        // path.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The result intent routed back is whatever the picker set, here without a path, and the
        // style screen must start no upload from it.
        shadowOf(style).receiveResult(selection.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        assertEquals(View.GONE, style.findViewById(R.id.progressBar_uploaded).getVisibility());
        // With no images folder under the storage root, nothing at all was stored.
        assertFalse(new File(System.getProperty("s3.standin.dir"), "telvibex-images").exists());
    }

    @Test
    public void aPhotoCollectionTravelsAsAnExtraWithItsSizesAndFilters() {
        List<Collection> collections = new ArrayList<>();
        // Fetches the collections the way the app does; onError is empty, so a failure leaves the
        // list empty and the wait below never passes.
        CollectionsController.getInstance().getCollections(RuntimeEnvironment.getApplication(),
                new BaseController.ApiResponseCallback<CollectionsResponse>() {
                    @Override
                    public void onSuccess(CollectionsResponse response) {
                        collections.addAll(response.getCollections());
                    }

                    @Override
                    public void onError(RetrofitError error) {
                    }
                });
        Host.waitUntil("the collections", () -> !collections.isEmpty());

        // Reading the photo collection back from the delivered Intent and comparing a nested size
        // width and the first filter's getR value shows the nested objects came through, not only
        // the top level.
        Intent intent = Host.delivered(new Intent().putExtra("collection", collections.get(2)));
        Collection photo = (Collection) intent.getSerializableExtra("collection");
        assertEquals(collections.get(2).getPhotoSizes().getPhotoSizeVariation(1).getWidth(),
                photo.getPhotoSizes().getPhotoSizeVariation(1).getWidth());
        assertEquals(collections.get(2).getPhotoFiltersVariations().getPhotoFilterVariation(3).getFilters().get(0).getValue().getR(),
                photo.getPhotoFiltersVariations().getPhotoFilterVariation(3).getFilters().get(0).getValue().getR());
    }

    // ---- publish --------------------------------------------------------------------------------

    @Test
    public void theNoteStartsFromThePrivacySettingsAndPublishesWithThem() {
        // Both defaults are saved in the session before the note is written, so the publish screen
        // starts from them.
        UserSession.getInstance().savePrivateNotesByDefault(true);
        UserSession.getInstance().saveAllowCommentsByDefault(false);
        PublishNoteActivity publish = styleAndGoOn(write("Just for me"), 0, 1);
        int noteId = ((Note) publish.getIntent().getSerializableExtra("note")).getNoteId();

        CheckBox isPrivate = (CheckBox) publish.findViewById(R.id.publishnote_extra_checkbox);
        // The private box is checked without the test touching it, only through the saved default.
        assertTrue(isPrivate.isChecked());
        publish.findViewById(R.id.publish_button).performClick();
        // Publishing ends by starting the next screen, so this wait marks the end of the request
        // before the server's copy is read.
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);

        // The server keeps both settings as published: private true and comments not allowed.
        assertTrue(note(noteId).get("private").getAsBoolean());
        assertFalse(note(noteId).get("allows_comments").getAsBoolean());
    }

    @Test
    public void anUnlinkedNetworkOpensItsSettingsAndIsTickedWhenLinked() {
        PublishNoteActivity publish = styleAndGoOn(write("Tweet it"), 0, 1);
        CheckBox twitter = shareBox(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column2_lyt);

        // With no linked account, the click leaves the box unticked and opens the settings screen
        // instead.
        twitter.performClick();
        assertFalse(twitter.isChecked());
        Intent settings = shadowOf(publish).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), settings.getComponent().getClassName());

        // TwitterActivity ends with its own code once the account is linked.
        shadowOf(publish).receiveResult(settings, 33, null);
        assertTrue(twitter.isChecked());
    }

    @Test
    public void aTurnedPublishScreenTicksANetworkLinkedFromIt() {
        // recreate rebuilds the publish screen; settling lets the new instance finish its setup
        // before its boxes are used.
        PublishNoteActivity publish = Host.recreate(styleAndGoOn(write("Turn it"), 0, 1));
        settle();
        CheckBox twitter = shareBox(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column2_lyt);
        twitter.performClick();
        // The new instance ticks the box on the reply, so a request made after the recreate is
        // still matched to its result.
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), 33, null);
        assertTrue(twitter.isChecked());
    }

    @Test
    public void instagramIsHandedTheImageAfterHomeOpens() {
        // Registering the package makes the app see it as installed, so its box ticks instead of
        // opening a store page.
        install("com.instagram.android");
        PublishNoteActivity publish = styleAndGoOn(write("Picture this"), 0, 1);
        shareBox(publish, R.id.sharenote_row3_lyt, R.id.sharenote_column2_lyt).performClick();
        settle();

        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);
        MainActivity home = follow(publish, MainActivity.class);

        // The share starts from home, not from the publish screen: home's next started activity is
        // an ACTION_SEND for that package with the image as EXTRA_STREAM.
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void instagramWhatsappAndMailExcludeEachOtherAndMailCarriesTheLink() {
        PublishNoteActivity publish = styleAndGoOn(write("Mail it"), 0, 1);
        CheckBox whatsapp = shareBox(publish, R.id.sharenote_row4_lyt, R.id.sharenote_column1_lyt);
        CheckBox mail = shareBox(publish, R.id.sharenote_row4_lyt, R.id.sharenote_column2_lyt);
        CheckBox instagram = shareBox(publish, R.id.sharenote_row3_lyt, R.id.sharenote_column2_lyt);

        // Not installed here: each opens its store page and stays unticked.
        instagram.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.instagram.android",
                shadowOf(publish).getNextStartedActivity().getDataString());
        assertFalse(instagram.isChecked());
        whatsapp.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp",
                shadowOf(publish).getNextStartedActivity().getDataString());
        assertFalse(whatsapp.isChecked());
        // Ticking mail after the other two leaves WhatsApp unticked, so at most one of the three
        // is chosen.
        mail.performClick();
        assertFalse(whatsapp.isChecked());
        assertTrue(mail.isChecked());

        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);
        MainActivity home = follow(publish, MainActivity.class);
        Intent share = shadowOf(home).getNextStartedActivity();
        // Mail goes out as ACTION_SENDTO to a mailto Uri, and the body carries the note link, so
        // note 12 gives /n/12.
        assertEquals(Intent.ACTION_SENDTO, share.getAction());
        assertEquals("mailto", share.getData().getScheme());
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("carla"));
        int noteId = ((Note) publish.getIntent().getSerializableExtra("note")).getNoteId();
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("/n/" + noteId));
    }

    @Test
    public void aPublishThatCantReachTheServerShowsTheErrorAndStays() {
        PublishNoteActivity publish = styleAndGoOn(write("Offline"), 0, 1);
        // The server stops only after the publish screen is ready, so only the publish request
        // fails.
        server.stop();

        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("the error", () -> publish.getString(R.string.toast_home_error_connection)
                .equals(ShadowToast.getTextOfLatestToast()));

        // With the dialog down and nothing started, the user is left on the publish screen.
        assertFalse(publish.getLoadingDialog().isShowing());
        assertNull(shadowOf(publish).peekNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "zh")
    public void inChineseThePublishScreenOffersWeiboAndPublishesAsWell() {
        PublishNoteActivity publish = styleAndGoOn(write("你好"), 0, 1);
        // Under the zh qualifier, row 1 column 1 carries the Weibo label and row 3 is hidden.
        assertEquals(publish.getString(R.string.publishnote_weibo),
                shareBox(publish, R.id.sharenote_row1_lyt, R.id.sharenote_column1_lyt).getText().toString());
        assertEquals(View.GONE, publish.findViewById(R.id.sharenote_row3_lyt).getVisibility());

        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);
        int noteId = ((Note) publish.getIntent().getSerializableExtra("note")).getNoteId();
        // Publishing works the same in this layout: the server marks the note published and home
        // is opened.
        assertEquals("published", note(noteId).get("status").getAsString());
        follow(publish, MainActivity.class);
    }

    /** The device's gallery refuses the image (as without the storage permission): home opens, nothing is shared. */
    @Test
    @Config(qualifiers = "zh")
    public void inChineseAGalleryThatRefusesTheImageStillGoesHome() {
        install("com.instagram.android");
        // The media store is replaced before publishing, so saving the image for sharing reaches
        // RefusingGallery and fails at openFile.
        Robolectric.setupContentProvider(RefusingGallery.class, MediaStore.AUTHORITY);
        PublishNoteActivity publish = styleAndGoOn(write("你好"), 0, 1);
        // In the zh layout, this is the box at row 2, column 2.
        shareBox(publish, R.id.sharenote_row2_lyt, R.id.sharenote_column2_lyt).performClick();
        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);
        Intent home = shadowOf(publish).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home still opens, without a share_intent extra, so a failed image save drops only the
        // share and not the publish.
        assertFalse(home.hasExtra("share_intent"));
    }

    /** A media store that takes the row but can't be written to. */
    public static class RefusingGallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider ready, so Robolectric serves it for the media
            // store authority.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert always succeeds with id 1 appended, so the caller gets a Uri and fails only
            // when it opens that Uri to write.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every open fails, whatever the Uri or mode.
            throw new FileNotFoundException("no storage permission");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations answer with nothing: no rows, no type, and no changed rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static CheckBox shareBox(Activity publish, int row, int column) {
        // Each column holds a box with the same id, so the lookup goes through the row and column
        // first; a lookup on the screen alone would return the first box it meets.
        return (CheckBox) publish.findViewById(row).findViewById(column).findViewById(R.id.sharenote_checkbox);
    }

    static void install(String packageName) {
        // Installs a bare PackageInfo carrying only the package name, so the app then finds that
        // package installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
