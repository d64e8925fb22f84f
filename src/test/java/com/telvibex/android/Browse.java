/*
 * Helpers the browsing tests use to drive the app's home screen. Every helper that changes the UI
 * goes through Host and then calls Host.settle, so posted work has run before the test looks.
 * Screens are either opened directly or followed from the intent an earlier screen started.
 * Sections are chosen by clicking drawer rows, and the helpers then reach into the fragment in
 * R.id.container, its child pages and their RecyclerView grids. The grid readers only look at
 * attached child views, so they see what is on screen, not everything the adapter holds.
 */
package com.telvibex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.fragment.AskRegistrationDialogFragment;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** For the browsing jobs' tests: home as the app opens it, its sections, grids and prompts. */
public final class Browse {

    private Browse() {}

    /** Starts a screen with the given intent (null: none), as the system does. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T started = Host.open(screen, intent);
        Host.settle();
        return started;
    }

    /** Opens home as sign-up and log-in do (MainActivity.getCallingIntentNewTask). */
    public static MainActivity startHome() {
        return start(MainActivity.class, MainActivity.getCallingIntentNewTask(RuntimeEnvironment.getApplication()));
    }

    /**
     * Starts the screen that {@code from} asked for last, which must be of the given class; with
     * leaving, {@code from} is paused and stopped below it, as when the new screen covers it.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> expected, boolean leaving) {
        // leaving chooses between the two Host calls, which differ only in what happens to from,
        // as the javadoc describes.
        T next = leaving ? Host.openNext(from, expected) : Host.follow(from, expected);
        Host.settle();
        return next;
    }

    /** Closes every screen the test started. */
    public static void closeAll() {
        Host.closeAll();
        Host.settle();
    }

    /** Taps a row of home's navigation drawer. */
    public static void openSection(MainActivity main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        // row is used both as the index of the attached child and as the adapter position. That
        // only matches while the list's first row is at the top, not scrolled away.
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getItemIdAtPosition(row));
        Host.settle();
    }

    /** The fragment in the activity's container. */
    public static Fragment section(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Lets time pass on the main thread (delayed posts, frames). */
    public static void wait(Duration time) {
        // idleFor moves the paused main looper's clock forward by time and runs every task due by
        // then. settle then drains whatever those tasks posted.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Host.settle();
    }

    /** The explore page that shows the given notes type (3 latest ... 7 feelings). */
    public static Fragment explorePage(FragmentActivity activity, int notesType) {
        Fragment explore = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment page : explore.getChildFragmentManager().getFragments()) {
            // Pages are matched on the "filter" int in their arguments. Null entries in the child
            // fragment list are skipped, but a page created without arguments would throw
            // NullPointerException here.
            if (page != null && page.getArguments().getInt("filter") == notesType) {
                return page;
            }
        }
        throw new AssertionError("no explore page " + notesType);
    }

    /** The note grid of a fragment. */
    public static RecyclerView grid(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /** Waits until the grid holds the given number of items. */
    public static RecyclerView waitForItems(RecyclerView grid, int count) {
        // The count must match exactly: a grid that ends up with more items than count never
        // satisfies the condition. A null adapter means the grid has not been filled yet, so it
        // counts as not ready.
        Host.waitUntil(count + " items in the grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        Host.settle();
        return grid;
    }

    /** The titles of the notes the grid shows on screen. */
    public static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only attached children are read, so notes scrolled off screen are left out. A child
            // with no note_title view adds nothing to the list.
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.note_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The card on screen that shows the note with the given title. */
    public static View card(RecyclerView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView shown = (TextView) grid.getChildAt(i).findViewById(R.id.note_title);
            // contentEquals compares the String with the CharSequence the TextView holds, so a
            // styled text still matches on its characters.
            if (shown != null && title.contentEquals(shown.getText())) {
                return grid.getChildAt(i);
            }
        }
        // The failure message lists the titles that are on screen, to show what was there instead.
        throw new AssertionError("no card " + title + " in " + titles(grid));
    }

    /** Whether the activity shows the prompt to sign up, which is then closed. */
    public static boolean askedToRegister(Activity activity) {
        // Settling first lets a prompt shown by the previous action get attached before the
        // fragment list is scanned.
        Host.settle();
        boolean asked = false;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof AskRegistrationDialogFragment) {
                // If more than one prompt fragment exists, the last one in the list decides the
                // result. Every prompt found is dismissed, whether it was showing or not.
                asked = ((AskRegistrationDialogFragment) f).getDialog().isShowing();
                ((AskRegistrationDialogFragment) f).dismiss();
            }
        }
        // Settling again commits the dismissal before the caller goes on.
        Host.settle();
        return asked;
    }
}
