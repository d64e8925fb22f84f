/*
 * Start screen that shows one of two welcome fragments, chosen by whether the device language is
 * Chinese. Activity results are passed on to the fragment it created.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.android.fragment.GenesisChineseFragment;
import com.telvibex.android.fragment.GenesisFragment;
import com.telvibex.java.util.LocaleUtils;

public class GenesisActivity extends BaseActivity {

    private BaseFragment genesisFragment;

    public static Intent getCallingIntent(Context context) {
        Intent intent = new Intent(context, GenesisActivity.class);
        // NEW_TASK with CLEAR_TASK removes any activities already in the task, leaving this screen
        // as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genesis);
        // The fragment field is set only on first creation; after recreation it stays null, so
        // results are then no longer forwarded from here.
        if (savedInstanceState == null) {
            if (LocaleUtils.isChineseLanguage()) {
                genesisFragment = new GenesisChineseFragment();
            } else {
                genesisFragment = new GenesisFragment();
            }

            getSupportFragmentManager().beginTransaction().add(R.id.container, genesisFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, including BaseActivity's request-code 0 forwarding, and then
        // the fragment gets the same result.
        super.onActivityResult(requestCode, resultCode, data);
        if (genesisFragment != null) {
            genesisFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("Main screen opened");
    }
}
