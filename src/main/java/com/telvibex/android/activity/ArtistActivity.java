package com.telvibex.android.activity;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.ArtistFragment;
import com.telvibex.java.model.Artist;

/**
 * Shows the artist passed as the "artist" extra. Guests reach it from the explore screen, so it
 * needs no session.
 */
public class ArtistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (savedInstanceState == null) {
            Artist artist = (Artist) getIntent().getSerializableExtra("artist");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ArtistFragment.newInstance(artist))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("artist");
    }
}
