/*
 * Shows the Weibo settings screen: it hosts a WeiboFragment in the container of the profile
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
import com.telvibex.android.fragment.settings.WeiboFragment;

public class WeiboActivity extends BaseActivity {

    public static final int REQUEST_CODE_WEIBO = 36;

    private WeiboFragment weiboFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        weiboFragment = WeiboFragment.newInstance();

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, weiboFragment)
                    .commit();
        } else {
            // Results go to the restored fragment, not to the new one, which is never added.
            weiboFragment = (WeiboFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        getActionBar().setTitle(getString(R.string.publishnote_weibo));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result whatever its request code, after the activity's own handling has
        // run.
        weiboFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen from another activity logs the event
        // again.
        FlurryAgent.logEvent("settings_weibo");
    }
}
