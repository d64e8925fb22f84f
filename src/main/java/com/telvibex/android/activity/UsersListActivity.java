/*
 * Shows a list of users whose kind is picked from an action bar drop-down. The findFriends extra
 * selects either two follow entries or three find-friends sources. A picked position is shifted
 * into a user type, posted on the default EventBus as ChangeUsersListUserTypeEvent and logged to
 * Flurry. onCreate applies the reverse shift to preselect the entry matching the incoming user
 * type.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.UsersListFragment;
import com.telvibex.java.event.ChangeUsersListUserTypeEvent;
import com.telvibex.java.session.UserSession;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UsersListActivity extends BaseActivity implements ActionBar.OnNavigationListener {

    /**
     * Set in onCreate and read again in onNavigationItemSelected to offset positions, so it must
     * be set before any selection arrives.
     */
    private boolean findFriends;
    private ArrayList<String> emails;

    public static Intent getCallingIntent(Context context, int userId,
                                          int userType, boolean findFriends) {
        Intent i = new Intent(context, UsersListActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("userType", userType);
        i.putExtra("findFriends", findFriends);
        return i;
    }

    public static Intent getCallingIntent(Context context, int userId,
                                          int userType, boolean findFriends, String query) {
        Intent i = new Intent(context, UsersListActivity.class);
        i.putExtra("userId", userId);
        i.putExtra("userType", userType);
        i.putExtra("findFriends", findFriends);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ab.setDisplayHomeAsUpEnabled(true);
        String[] list;
        String[] navFollowList = new String[] {
                getString(R.string.users_list_following),
                getString(R.string.users_list_followers)
        };
        String[] navFindFriendsList = new String[] {
                getString(R.string.users_list_friends_from_facebook),
                getString(R.string.users_list_friends_from_twitter),
                getString(R.string.users_list_friends_from_contacts),
        };
        // The default is true, so an intent without this extra shows the find-friends sources, not
        // the follow lists.
        findFriends = getIntent().getBooleanExtra("findFriends", true);
        list = findFriends ? navFindFriendsList : navFollowList;
        // The adapter uses the action bar's themed context and forces white text on both the
        // closed view and the drop-down rows. The casts hold because simple_list_item_1 is a
        // single TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActionBar().getThemedContext(),
                android.R.layout.simple_list_item_1, list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(Color.WHITE);
                return view;
            }
        };
        // Registers this activity as the listener, so every selection reaches
        // onNavigationItemSelected.
        ab.setListNavigationCallbacks(adapter, this);
        ButterKnife.inject(this);
        // Without a userId extra the logged-in user's id is used, which requires a session user.
        int userId = getIntent().getIntExtra("userId", UserSession.getInstance().getUser().getUserId());
        // The default type 0 is the following entry. In find-friends mode the shift below turns it
        // into -4, which is out of range for the list.
        int userType = getIntent().getIntExtra("userType", 0);
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container,
                            UsersListFragment.newInstance(userId, userType, findFriends))
                    .commit();
        }
        // Find-friends user types start at 4, while the navigation list starts at 0
        userType -= findFriends ? 4 : 0;
        // For example find-friends type 5 becomes item 1, the Twitter entry, and follow type 1
        // stays item 1, the followers entry.
        ab.setSelectedNavigationItem(userType);
    }

    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        // Reverses the shift done in onCreate: item 2 in find-friends mode becomes type 6, the
        // contacts source, and follow items stay 0 or 1.
        position += findFriends ? 4 : 0;
        ChangeUsersListUserTypeEvent event = new ChangeUsersListUserTypeEvent(position);
        EventBus.getDefault().post(event);
        // The follow list yields 0 or 1, and 1 falls to the default branch, logged as follower.
        // The find-friends list yields 4 to 6.
        switch(position) {
            case 0:
                FlurryAgent.logEvent("following");
                break;
            case 3:
                FlurryAgent.logEvent("search_user");
                break;
            case 4:
                FlurryAgent.logEvent("facebook_friends");
                break;
            case 5:
                FlurryAgent.logEvent("twitter_friends");
                break;
            case 6:
                FlurryAgent.logEvent("phone_contacts");
                break;
            default:
                FlurryAgent.logEvent("follower");
                break;
        }
        // Returning true tells the action bar that the selection was handled.
        return true;
    }

}
