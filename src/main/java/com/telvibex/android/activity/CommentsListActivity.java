/*
 * Shows the comments of one note, with the comment count in the action bar title. The caller
 * builds the intent with getCallingIntent, and onCreate reads the same extras back. addComment and
 * removeComment keep the count and the title in step as comments change.
 */
package com.telvibex.android.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.CommentsListFragment;

public class CommentsListActivity extends BaseActivity {

    /**
     * The extra keys here must match the ones read in onCreate.
     */
    public static Intent getCallingIntent(Context context, int noteId, int commentsCount, boolean isOwner) {
        Intent intent = new Intent(context, CommentsListActivity.class);
        intent.putExtra("noteId", noteId);
        intent.putExtra("commentsCount", commentsCount);
        intent.putExtra("owner", isOwner);
        return intent;
    }

    private int commentsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_list);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        ButterKnife.inject(this);

        // A missing extra falls back to 0 or false, so an intent built without this factory opens
        // note 0 with a count of 0.
        final int noteId = getIntent().getIntExtra("noteId", 0);
        commentsCount = getIntent().getIntExtra("commentsCount", 0);
        final boolean isOwner = getIntent().getBooleanExtra("owner", false);
        actionBar.setTitle(String.format(getString(R.string.comments_list_title), commentsCount));
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CommentsListFragment.newInstance(noteId, isOwner)).commit();
        }
    }

    public void addComment() {
        commentsCount++;
        getActionBar().setTitle(String.format(getString(R.string.comments_list_title), commentsCount));
    }

    public void removeComment() {
        // The count is not bounded, so more removals than additions make the title show a negative
        // number.
        commentsCount--;
        getActionBar().setTitle(String.format(getString(R.string.comments_list_title), commentsCount));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.logEvent("comments_list");
    }

}
