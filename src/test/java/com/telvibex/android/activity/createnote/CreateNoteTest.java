/*
 * Runs a note from draft to published, and then through the owner's edits, checking both the
 * screens and the server's stored copy at each step. Each test builds on CreateNoteSteps: write
 * gives a draft on the styling screen, and styleAndGoOn carries it on to publishing. The later
 * tests publish, return home, and find the note again from explore or from the gallery. After each
 * save the note is read back through note(id), so a screen that shows a change the server did not
 * keep still fails.
 */
package com.telvibex.android.activity.createnote;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.Browse;
import com.telvibex.android.activity.ImageSelectionActivty;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NoteActivity;
import com.telvibex.java.model.Note;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a note (write, style, publish) and editing one's own, from the signed-in home's
 * "Write a note" action through the app's own screens, against the API stand-in.
 */
public class CreateNoteTest extends CreateNoteSteps {

    @Test
    public void writeCreatesTheDraftAndOpensItsStyling() {
        // The --- line splits the body into pages, so this body gives two pages, both on the note
        // and in the pager.
        StyleNoteActivity style = write("Hello world\n---\nSecond page");

        Note note = style.getNote();
        JsonObject stored = note(note.getNoteId());
        assertEquals("Hello world\n---\nSecond page", stored.get("body").getAsString());
        // A note is stored as a draft as soon as it is written. Only publishing changes that
        // status.
        assertEquals("draft", stored.get("status").getAsString());
        assertEquals(2, note.getPagesCount());
        assertEquals(2, ((ViewPager) style.findViewById(R.id.pager)).getAdapter().getCount());

        // In a photo collection the pages still swipe, and a tap asks for a photo once.
        ((LinearLayout) style.findViewById(R.id.collections_layout)).getChildAt(2).performClick();
        settle();
        // Each collection shows its pages in its own fragment. The visible fragment holds the
        // pager that receives the gestures.
        ViewPager pages = null;
        for (Fragment page : style.getSupportFragmentManager().getFragments()) {
            if (page != null && page.getUserVisibleHint()) {
                pages = (ViewPager) page.getView().findViewById(R.id.pager);
            }
        }
        // The swipe must move exactly one page and start nothing. The null peek shows that the
        // swipe was not also read as a tap.
        swipeLeft(style, pages);
        assertEquals(1, pages.getCurrentItem());
        assertNull(shadowOf(style).peekNextStartedActivity());
        // The tap must start exactly one activity, the image picker. The second peek would catch a
        // duplicate start from a single touch.
        tap(style, pages);
        assertEquals(ImageSelectionActivty.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());
        assertNull("one photo picker", shadowOf(style).peekNextStartedActivity());
    }

    @Test
    public void styleSavesTheChosenCollectionAndVariationWithTheNoteImage() {
        StyleNoteActivity style = write("A night note");
        LinearLayout collections = (LinearLayout) style.findViewById(R.id.collections_layout);
        // Three collections are offered. Child index 1 is stored as collection_id 2, while
        // variation 2 is stored as 2.
        assertEquals(3, collections.getChildCount());

        PublishNoteActivity publish = styleAndGoOn(style, 1, 2);

        // The note handed on to publishing carries the style just chosen and the path of the image
        // generated for it.
        Note note = (Note) publish.getIntent().getSerializableExtra("note");
        assertEquals(2, note.getCollectionId());
        assertEquals(2, note.getVariationId());
        assertTrue(note.getLocalImageFile().isFile());
        // decodeFile returns null for a file that is not a readable image, so this shows the image
        // was fully written.
        assertNotNull(BitmapFactory.decodeFile(note.getLocalImageFile().getPath()));
        JsonObject stored = note(note.getNoteId());
        assertEquals(2, stored.get("collection_id").getAsInt());
        assertEquals(2, stored.get("variation_id").getAsInt());
    }

    @Test
    public void publishHighlightsTheTitleCopiesTheImageToTheGalleryAndGoesHome() {
        PublishNoteActivity publish = styleAndGoOn(write("Ready to go"), 0, 1);
        // The id is taken before publishing, because later checks look the note up by this id.
        int noteId = ((Note) publish.getIntent().getSerializableExtra("note")).getNoteId();

        EditText title = (EditText) publish.findViewById(R.id.title_edittext);
        // Hashtags turn red, mentions turn the enabled green, and other words stay black. colourAt
        // reads the span over each word.
        title.setText("First #story for @carla");
        assertEquals(Color.RED, colourAt(title, "#story"));
        assertEquals(publish.getResources().getColor(R.color.actionbar_text_green_enabled), colourAt(title, "@carla"));
        assertEquals(publish.getResources().getColor(R.color.black), colourAt(title, "First"));

        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);

        // Publishing copies the image to external storage under the note's id, so note 7 would
        // appear as 7.png in the app's folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Telvibex/" + noteId + ".png").isFile());
        JsonObject stored = note(noteId);
        assertEquals("published", stored.get("status").getAsString());
        assertEquals("First #story for @carla", stored.get("title").getAsString());
        // Tags come from the title's hashtags, without the #. The mention does not become a tag.
        assertEquals("[\"story\"]", stored.get("tags").toString());
        assertFalse(publish.getLoadingDialog().isShowing());
        Intent home = shadowOf(publish).peekNextStartedActivity();
        // The flags must be exactly these, so home starts in a new task that replaces the creation
        // screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        MainActivity main = follow(publish, MainActivity.class);

        // Explore's story page finds the note by the tag its title gave it.
        settle();
        // Opens explore and selects tab 3. The short wait lets the section switch finish before
        // the tab is chosen, and page 6's grid must then list the new note.
        Browse.openSection(main, 3);
        Browse.wait(Duration.ofMillis(300));
        main.getActionBar().getTabAt(3).select();
        settle();
        RecyclerView story = Browse.waitForItems(Browse.grid(Browse.explorePage(main, 6)), 1);
        assertEquals(Collections.singletonList("First #story for @carla"), Browse.titles(story));
    }

    @Test
    public void ownerEditsTextStyleAndSettingsFromTheNoteScreen() {
        // Collection index 1 with variation 2 is the note's starting style, which is why the style
        // editor must later open on pager page 1.
        PublishNoteActivity publish = styleAndGoOn(write("Old text"), 1, 2);
        ((EditText) publish.findViewById(R.id.title_edittext)).setText("Coffee with @lucia #morning #sun");
        publish.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(publish).peekNextStartedActivity() != null);
        MainActivity home = follow(publish, MainActivity.class);
        settle();
        // The gallery opens on the featured notes; the spinner's second entry lists the published.
        home.getActionBar().setSelectedNavigationItem(1);
        Host.waitUntilInTime("the gallery", () -> home.findViewById(R.id.note_image) != null);
        home.findViewById(R.id.note_image).performClick();
        NoteActivity noteScreen = follow(home, NoteActivity.class);
        settle();
        // Only the hashtags are shown, each with its #, separated by commas. The mention is left
        // out.
        assertEquals("#morning, #sun", ((TextView) noteScreen.findViewById(R.id.note_tags)).getText().toString());

        // Text, from the menu
        menu(noteScreen, R.id.option_edit_text);
        WriteNoteActivity edit = follow(noteScreen, WriteNoteActivity.class);
        EditText body = (EditText) edit.findViewById(R.id.write_note_body);
        assertEquals("Old text", body.getText().toString());
        body.setText("New text\n---\nmore");
        menu(edit, R.id.action_go_to_style);
        // Saving the text updates the published note in place: the body changes and the status
        // stays published.
        Host.waitUntilInTime("the saved text", edit::isFinishing);
        int noteId = ((Note) edit.getIntent().getSerializableExtra("note")).getNoteId();
        assertEquals("New text\n---\nmore", note(noteId).get("body").getAsString());
        assertEquals("published", note(noteId).get("status").getAsString());

        // Style, from the overflow
        noteScreen.findViewById(R.id.note_overflow).performClick();
        // Item 4 of the overflow dialog opens the style editor for this note.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        StyleNoteActivity style = follow(noteScreen, StyleNoteActivity.class);
        settle();
        assertEquals("opens on the note's own style", 1,
                ((ViewPager) style.findViewById(R.id.style_note_pager)).getCurrentItem());
        // Collection index 0 is stored as collection_id 1, and variation 3 as 3, the same mapping
        // used when a note is created.
        styleAndGoOn(style, 0, 3);
        assertEquals(1, note(noteId).get("collection_id").getAsInt());
        assertEquals(3, note(noteId).get("variation_id").getAsInt());

        // Settings, from the menu
        menu(noteScreen, R.id.option_change_settings);
        // The settings screen is the publish screen reopened on this note, so its title field
        // starts filled with the note's title.
        PublishNoteActivity settings = follow(noteScreen, PublishNoteActivity.class);
        assertEquals("Coffee with @lucia #morning #sun", ((EditText) settings.findViewById(R.id.title_edittext)).getText().toString());
        // The click turns private on. Comments stay allowed, and the tags are taken again from the
        // unchanged title.
        settings.findViewById(R.id.private_option_layout).performClick();
        settings.findViewById(R.id.publish_button).performClick();
        Host.waitUntilInTime("home", () -> shadowOf(settings).peekNextStartedActivity() != null);
        assertTrue(note(noteId).get("private").getAsBoolean());
        assertTrue(note(noteId).get("allows_comments").getAsBoolean());
        assertEquals("[\"morning\",\"sun\"]", note(noteId).get("tags").toString());
        // Following home consumes the intent the publish button started, so no start is left
        // pending.
        follow(settings, MainActivity.class);
    }
}
