/*
 * Checks that UsersRepository keeps users apart by the type, follower owner and following owner
 * set on each row, so that follower lists, following lists and cached profiles can hold the same
 * user id at once. Rows are written with create and read back through list queries, a filtered
 * cursor with its row mapper, a profile lookup by id, and a bulk delete.
 */
package com.telvibex.java.database.repository;

import android.database.Cursor;

import com.google.gson.Gson;
import com.telvibex.java.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UsersRepositoryTest {

    /**
     * Parses the JSON with Gson, then sets the three fields that decide which query finds the row;
     * the tests pass -1 for an owner id that a row does not use.
     */
    private static User user(String json, int followerOf, int followingOf, int type) {
        User user = new Gson().fromJson(json, User.class);
        user.setUserFollowerId(followerOf);
        user.setUserFollowingId(followingOf);
        user.setType(type);
        return user;
    }

    @Test
    public void listsOfEachTypeAreStoredAndReadApart() {
        UsersRepository repository = new UsersRepository(RuntimeEnvironment.getApplication());
        // Followers of user 7, one user 7 follows, and the cached profile of user 3, as
        // UsersController stores them.
        repository.create(user("{\"id\":3,\"username\":\"bea\",\"following\":true,\"city\":\"Lima\","
                + "\"notes_count\":4,\"published_notes_count\":2}", 7, -1, 1));
        repository.create(user("{\"id\":5,\"username\":\"carl\"}", 7, -1, 1));
        repository.create(user("{\"id\":9,\"username\":\"dora\"}", -1, 7, 0));
        // User 3 is stored a second time, as type 2, so two rows share id 3 and the lookups must
        // tell them apart by type.
        repository.create(user("{\"id\":3,\"username\":\"bea\",\"full_name\":\"Bea Ruiz\","
                + "\"bio\":\"writes\",\"followers_count\":12}", -1, -1, 2));

        List<User> followers = repository.getFollowersUsers(7);
        // bea and carl, the two type 1 rows whose follower owner is 7.
        assertEquals(2, followers.size());
        assertEquals(1, repository.getFollowingUsers(7).size());
        assertEquals("dora", repository.getFollowingUsers(7).get(0).getUsername());

        // The list screens read rows back through the cursor mapper.
        Cursor cursor = repository.getFilteredFollowersCursor(7, "be");
        assertTrue(cursor.moveToFirst());
        User fromCursor = repository.getUser(cursor);
        assertEquals(3, fromCursor.getUserId());
        assertEquals("bea", fromCursor.getUsername());
        assertTrue(fromCursor.isFollowing());
        assertEquals("Lima", fromCursor.getCity());
        assertEquals(4, fromCursor.getNotesCount());
        assertEquals(2, fromCursor.getPublishedNotesCount());
        // Only bea's row is in the cursor filtered by "be"; carl's is left out.
        assertEquals(1, cursor.getCount());
        repository.closeQuietly();

        // The profile lookup sees only the type 2 row, with the fields the profile shows.
        User profile = repository.getUser(3);
        assertEquals("Bea Ruiz", profile.getFullName());
        assertEquals("writes", profile.getBio());
        assertEquals(12, profile.getFollowersCount());
        // User 5 exists only as a follower row, so the profile lookup finds nothing for it.
        assertNull(repository.getUser(5));

        // A first page of followers replaces the cached ones.
        assertEquals(2, repository.deleteFollowers(7));
        assertTrue(repository.getFollowersUsers(7).isEmpty());
    }
}
