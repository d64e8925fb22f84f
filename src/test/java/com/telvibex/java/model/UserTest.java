/*
 * Checks User's static validators: isValidEmail on well-formed, malformed, empty and null
 * addresses, and isValidUsername against the maximum length read from the app's resources and
 * against names containing a space, an at sign or a dot.
 */
package com.telvibex.java.model;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void emailCheckAcceptsAddressesAndRejectsTheRest() {
        assertTrue(User.isValidEmail("ana@example.com"));
        assertTrue(User.isValidEmail("ana.perez+notes@mail.example.org"));

        assertFalse(User.isValidEmail(null));
        assertFalse(User.isValidEmail(""));
        assertFalse(User.isValidEmail("ana"));
        assertFalse(User.isValidEmail("ana@"));
        assertFalse(User.isValidEmail("@example.com"));
        assertFalse(User.isValidEmail("ana perez@example.com"));
    }

    @Test
    public void usernameCheckAcceptsMentionableNamesUpToTheMaximumLength() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int max = resources.getInteger(com.telvibex.R.integer.sign_up_username_max_length);
        // new char[max] holds max zero chars, which replace turns into letters a; if the maximum
        // were 15, this gives fifteen a's.
        String longest = new String(new char[max]).replace('\0', 'a');

        assertTrue(User.isValidUsername("ana_perez2", resources));
        assertTrue(User.isValidUsername(longest, resources));

        assertFalse(User.isValidUsername(null, resources));
        assertFalse(User.isValidUsername("", resources));
        // One character past the maximum must fail, so the limit itself is inclusive.
        assertFalse(User.isValidUsername(longest + "a", resources));
        assertFalse(User.isValidUsername("ana perez", resources));
        assertFalse(User.isValidUsername("ana@perez", resources));
        assertFalse(User.isValidUsername("ana.perez", resources));
    }
}
