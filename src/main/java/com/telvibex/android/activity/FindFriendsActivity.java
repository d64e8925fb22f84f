package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.FindFriendsFragment;

public class FindFriendsActivity extends BaseActivity {

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, FindFriendsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FindFriendsFragment.newInstance())
                    .commit();
        }
        getActionBar().setTitle(getString(R.string.title_find_friends));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("find_friends");
    }
}
