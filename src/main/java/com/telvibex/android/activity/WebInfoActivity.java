/*
 * Shows a web page in WebInfoFragment. The action bar title and the page address come from the
 * intent's "title" and "url" extras. The Up button returns to the parent activity within the same
 * task.
 */
package com.telvibex.android.activity;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.telvibex.R;
import com.telvibex.android.fragment.WebInfoFragment;

public class WebInfoActivity extends TelvibexFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_info);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing "title" extra gives a null title.
        getActionBar().setTitle(getIntent().getStringExtra("title"));

        // The fragment is created only on first launch and restored afterwards, so the url is read
        // from the intent only once.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, WebInfoFragment.newInstance(getIntent().getStringExtra("url")))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch(item.getItemId()) {
            case android.R.id.home:
                ret = true;
                // navigateUpFromSameTask opens the parent activity declared for this one and
                // finishes this one. Returning true marks the item as consumed.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                // Any other item goes to the superclass.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
