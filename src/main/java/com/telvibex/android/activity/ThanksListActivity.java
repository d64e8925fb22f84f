/*
 * Lists the people who thanked a note. The intent carries the note id and the thanks count. The
 * count only fills the action bar title, and the note id goes to ThanksListFragment.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.ThanksListFragment;

public class ThanksListActivity extends BaseActivity {

    public static Intent getCallingIntent(Context context, int noteId, int thanksCount) {
        Intent i = new Intent(context, ThanksListActivity.class);
        i.putExtra("noteId", noteId);
        i.putExtra("thanksCount", thanksCount);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks_list);
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ButterKnife.inject(this);
        int noteId = getIntent().getIntExtra("noteId", 0);
        // Both extras default to 0, so an intent without them gives note id 0 and a title built
        // from 0.
        int thanksCount = getIntent().getIntExtra("thanksCount", 0);
        // The count is put into the localized title with String.format, so the resource string
        // must hold a matching integer placeholder.
        ab.setTitle(String.format(getString(R.string.thanks_list_title),
                thanksCount));
        // The fragment is added only on first creation, because the fragment manager restores it
        // after a configuration change.
        if(savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ThanksListFragment.newInstance(noteId))
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("thanks_list");
    }


}
