package com.telvibex.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.android.EvernoteSession;
import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.fragment.settings.EvernoteFragment;

/**
 * Hosts EvernoteFragment and the Evernote session it signs in with. The session's sign-in page
 * answers this activity, which hands the token to the fragment.
 */
public class EvernoteActivity extends BaseActivity {

    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    private EvernoteFragment evernoteFragment;
    private EvernoteSession evernoteSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        evernoteSession = EvernoteSession.getInstance(this, CONSUMER_KEY, CONSUMER_SECRET,
                EvernoteSession.EvernoteService.PRODUCTION);

        if (savedInstanceState == null) {
            evernoteFragment = EvernoteFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, evernoteFragment)
                    .commit();
        } else {
            evernoteFragment = (EvernoteFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        evernoteFragment.setEvernoteSession(evernoteSession);
        getActionBar().setTitle(getString(R.string.title_settings_evernote));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EvernoteSession.REQUEST_CODE_OAUTH) {
            if (resultCode == RESULT_OK) {
                evernoteFragment.connectToEvernote(evernoteSession.getAuthToken());
            } else {
                // Sign-in abandoned: close the dialog the fragment opened and show the row off.
                dismissLoadingDialog();
                evernoteFragment.setEnabledUI(false);
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("settings_evernote");
    }
}
