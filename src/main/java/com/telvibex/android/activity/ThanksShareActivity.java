/*
 * Hosts ThanksShareFragment and passes it the thanksNoShare flag and a Note, both read from the
 * intent. getCallingIntent is the way to build an intent carrying both extras.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvibex.R;
import com.telvibex.android.fragment.ThanksShareFragment;
import com.telvibex.java.model.Note;

public class ThanksShareActivity extends BaseActivity {

    public static final int THANK_BACK_CODE = 0;

    public static Intent getCallingIntent(Context context,
                                          boolean thanksNoShare, Note note) {
        Intent i = new Intent(context, ThanksShareActivity.class);
        i.putExtra("thanksNoShare", thanksNoShare);
        // The Note is stored as a Serializable extra and read back with getSerializableExtra, so
        // it arrives as a deserialized copy.
        i.putExtra("note", note);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanks_share);
        if (savedInstanceState == null) {
            // A missing flag defaults to true here, while a missing note gives null to the
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ThanksShareFragment
                            .newInstance(getIntent().getBooleanExtra("thanksNoShare", true),
                                    (Note) getIntent().getSerializableExtra("note")))
                    .commit();
        }
    }
}
