/*
 * Launches RegisterGifActivity directly with Robolectric and checks where it leads. A signed-out
 * user gets the GIF layout with a sign-in and an explore button, each opening its own screen. When
 * the static tourType is "slides", the tour hands off to the slides screen instead. Once a session
 * is stored, there is no tour at all, just a start of MainActivity. tearDown closes the screens
 * and puts tourType back to "gif", because that static field outlives a single test.
 */
package com.telvibex.android.activity;

import android.content.Intent;
import android.view.View;

import com.telvibex.Host;
import com.telvibex.R;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.session.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifImageView;
import standin.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: the GIF tour for signed-out users and its two ways on. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Host.startApi();
    }

    @After
    public void tearDown() {
        // The screens followed to stay off the EventBus, where a later test's sign-up would reach them.
        Host.closeAll();
        // tourType is static, so a value set by one test would otherwise decide the tour for every
        // later test in the same run.
        RegisterGifActivity.tourType = "gif";
        server.stop();
    }

    @Test
    public void signedOutUserSeesTheGifTourAndItsTwoButtons() {
        RegisterGifActivity tour = Robolectric.buildActivity(RegisterGifActivity.class).setup().get();
        // The wait holds until the sign-in button exists, so the view lookups below never run
        // against an unfinished layout.
        Host.waitUntil("the tour layout", () -> tour.findViewById(R.id.btnSignIn) != null);

        GifImageView gif = (GifImageView) tour.findViewById(R.id.gif);
        assertEquals(View.VISIBLE, gif.getVisibility());
        // A non-null drawable shows the GIF itself was loaded, not only that its view is visible.
        assertTrue(gif.getDrawable() != null);

        tour.findViewById(R.id.btnSignIn).performClick();
        // Each button must lead to its own screen; the tour stays open after the first one, so the
        // second click is made on the same instance.
        Host.follow(tour, NewGenesisActivity.class);
        tour.findViewById(R.id.btnExplore).performClick();
        Host.follow(tour, ExploreActivity.class);
    }

    @Test
    public void slidesVariableOpensTheSlidesTour() {
        RegisterGifActivity.tourType = "slides";
        RegisterGifActivity tour = Robolectric.buildActivity(RegisterGifActivity.class).setup().get();
        // Gives the tour the chance to act on tourType and start the slides screen before follow
        // looks for it.
        Host.settle();
        RegisterSlidesActivity slides = Host.follow(tour, RegisterSlidesActivity.class);
        android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) slides.findViewById(R.id.slides_pager);
        // Four pages in the pager confirm the slides layout was set up rather than the GIF one.
        assertEquals(4, pager.getAdapter().getCount());
    }

    @Test
    public void storedSessionGoesStraightToMainActivity() {
        // Signing up through the controller stores a session without any screen, and the wait
        // holds until it is active so the tour sees it when created.
        SignUpController.getInstance(RuntimeEnvironment.getApplication())
                .signUpWithoutSocialNetworks("sara", "secret12", "Sara", "sara@example.com");
        Host.waitUntil("the stored session", () -> UserSession.getInstance().isSessionActive());
        RegisterGifActivity tour = Robolectric.buildActivity(RegisterGifActivity.class).setup().get();
        // With a session, the tour never shows its layout, so the sign-in button is absent and the
        // only thing it does is start MainActivity.
        assertNull(tour.findViewById(R.id.btnSignIn));
        Intent next = shadowOf(tour).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
