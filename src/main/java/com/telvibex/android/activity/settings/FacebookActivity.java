/*
 * Shows the Facebook settings screen: it hosts a FacebookFragment in the container of the profile
 * layout, titles the action bar and logs an analytics event on each start. Activity results go
 * straight to the fragment, so the field must point at the attached instance, which onCreate sees
 * to on both a fresh start and a restore.
 */
package com.telvibex.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.fragment.settings.FacebookFragment;

public class FacebookActivity extends BaseActivity{

    public static final int REQUEST_CODE_FACEBOOK = 30;

    private FacebookFragment facebookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide R.id.container, since the fragment is added to it and looked up
        // in it again after a restore.
        setContentView(R.layout.activity_profile);

        facebookFragment = FacebookFragment.newInstance();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, facebookFragment)
                    .commit();
        } else {
            // Results go to the restored fragment, not to the new one, which is never added.
            facebookFragment = (FacebookFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        getActionBar().setTitle(getString(R.string.title_settings_facebook));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result whatever its request code, after the activity's own handling has
        // run.
        facebookFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen from another activity logs the event
        // again.
        FlurryAgent.logEvent("settings_facebook");
    }
}
