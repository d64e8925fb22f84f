/*
 * Hosts the Tumblr settings page: it puts TumblrFragment into the shared profile layout's
 * container, titles the bar and logs a Flurry event on each start.
 */
package com.telvibex.android.activity.settings;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.fragment.settings.TumblrFragment;

public class TumblrActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Add the fragment only on first creation. After a restore, the fragment manager
        // re-attaches its saved fragment.
        if (savedInstanceState == null) {
            // A second add on restore would stack a new TumblrFragment on top of the one the
            // manager re-attached.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TumblrFragment.newInstance())
                    .commit();
        }
        getActionBar().setTitle(getString(R.string.title_settings_tumblr));
    }

    @Override protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("settings_tumblr");
    }
}
