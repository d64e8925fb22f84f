/*
 * Publishes or shares a note through one of four fragments, chosen by the onlyShare extra and by
 * whether the locale is Chinese. onCreate creates that fragment on first launch, or finds the
 * restored one after recreation, and keeps it in the matching public field. onActivityResult
 * depends on that field to forward results by hand. onStart logs share or publish, and onDestroy
 * clears two flags on the ShareNoteManager singleton.
 */
package com.telvibex.android.activity.createnote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.BaseActivity;
import com.telvibex.android.fragment.PublishChineseFragment;
import com.telvibex.android.fragment.ShareNoteFragment;
import com.telvibex.android.fragment.createnote.PublishNoteFragment;
import com.telvibex.android.fragment.settings.ShareChineseNoteFragment;
import com.telvibex.java.model.Note;
import com.telvibex.java.util.LocaleUtils;
import com.telvibex.java.util.ShareNoteManager;

public class PublishNoteActivity extends BaseActivity {

    /**
     * The same keys are used by getCallingIntent to write extras and by onCreate to read them.
     */
    public static final String EXTRA_NOTE = "note";
    public static final String EXTRA_ONLY_SHARE = "only_share";
    public static final String EXTRA_METHOD = "method";

    private static final String TAG = PublishNoteActivity.class.getSimpleName();

    /**
     * Only the fragment created (or restored) in onCreate is assigned. The other three fields stay
     * null.
     */
    public PublishNoteFragment publishNoteFragment;
    public ShareNoteFragment shareNoteFragment;
    public PublishChineseFragment publishChineseFragment;
    public ShareChineseNoteFragment shareChineseNoteFragment;

    private Note note;
    private boolean onlyShare;

    /**
     * This overload sets neither onlyShare nor method, so onCreate reads false and null and opens
     * a publish fragment.
     */
    public static Intent getCallingIntent(Context context, Note note) {
        Intent i = new Intent(context, PublishNoteActivity.class);
        i.putExtra(EXTRA_NOTE, note);
        return i;
    }

    public static Intent getCallingIntent(Context context, Note note,
                                          boolean onlyShare, String method) {
        Intent i = new Intent(context, PublishNoteActivity.class);
        i.putExtra(EXTRA_NOTE, note);
        i.putExtra(EXTRA_ONLY_SHARE, onlyShare);
        i.putExtra(EXTRA_METHOD, method);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_note);
        ButterKnife.inject(this);
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        // The note is passed on unchanged, so a missing extra reaches the fragment as null.
        note = (Note) getIntent().getSerializableExtra(EXTRA_NOTE);
        onlyShare = getIntent().getBooleanExtra(EXTRA_ONLY_SHARE, false);
        String method = getIntent().getStringExtra(EXTRA_METHOD);

        // Only share mode changes the title; publish mode keeps the layout's default title.
        if (onlyShare) {
            getActionBar().setTitle(R.string.note_button_share_note);
        }
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // The locale is checked only on first creation. After recreation the fragment already
            // in the container is reused, even if the language has changed.
            if (!LocaleUtils.isChineseLanguage()) {
                Fragment fragment;
                if (onlyShare) {
                    shareNoteFragment = ShareNoteFragment
                            .newInstance(note, method);
                    fragment = shareNoteFragment;
                } else {
                    publishNoteFragment = PublishNoteFragment.newInstance(note);
                    fragment = publishNoteFragment;
                }
                transaction.add(R.id.container, fragment);
            } else {
                Fragment fragment;
                if (onlyShare) {
                    shareChineseNoteFragment = ShareChineseNoteFragment
                            .newInstance(note, method);
                    fragment = shareChineseNoteFragment;
                } else {
                    publishChineseFragment = PublishChineseFragment.newInstance(note);
                    fragment = publishChineseFragment;
                }
                transaction.add(R.id.container, fragment);
            }
            // The transaction is committed once, after exactly one fragment has been added.
            transaction.commit();
        } else {
            // Results go to the restored fragment, whichever of the four it is.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
            // The Chinese fragments extend the others, so they are looked for first.
            if (restored instanceof ShareChineseNoteFragment) {
                shareChineseNoteFragment = (ShareChineseNoteFragment) restored;
            } else if (restored instanceof PublishChineseFragment) {
                publishChineseFragment = (PublishChineseFragment) restored;
            } else if (restored instanceof ShareNoteFragment) {
                shareNoteFragment = (ShareNoteFragment) restored;
            } else if (restored instanceof PublishNoteFragment) {
                publishNoteFragment = (PublishNoteFragment) restored;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (onlyShare) {
            FlurryAgent.logEvent("share");
        } else {
            FlurryAgent.logEvent("publish");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like Back, so the user returns to whatever screen started this one
                // rather than to a declared parent.
                onBackPressed();
                return false;
            default:
                // Both branches return false.
                return false;
        }
    }

    /**
     * Results are forwarded by hand to the single assigned fragment field. At most one is
     * non-null, so the check order never changes which fragment receives the result. A request
     * the fragment made arrives with the fragment's index in the upper 16 bits, which are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example a request sent as 0x20003 (131075) is forwarded as 3, the code the fragment
        // used.
        requestCode &= 0xffff;
        if (shareChineseNoteFragment != null) {
            shareChineseNoteFragment.onActivityResult(requestCode, resultCode, data);
        } else if (publishChineseFragment != null) {
            publishChineseFragment.onActivityResult(requestCode, resultCode, data);
        } else if (shareNoteFragment != null) {
            shareNoteFragment.onActivityResult(requestCode, resultCode, data);
        } else if (publishNoteFragment != null) {
            publishNoteFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // These flags live on a singleton and outlast this activity. They are reset before
        // super.onDestroy so the next share or publish starts from false.
        ShareNoteManager.getInstance().setIsFirstTime(false);
        ShareNoteManager.getInstance().setShare(false);
        super.onDestroy();
    }
}
