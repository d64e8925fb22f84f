/*
 * Shows a fixed four-page tour in a pager, building each page from RegisterSlidePagerFragment with
 * its index. A CircleIndicator tracks the current page. Pressing back logs the page the user
 * reached before leaving.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.RegisterSlidePagerFragment;

import me.relex.circleindicator.CircleIndicator;

public class RegisterSlidesActivity extends TelvibexFragmentActivity {

    @InjectView(R.id.slides_pager)
    ViewPager mPager;

    private static final int NUM_SLIDES = 4;

    public static Intent getCallingIntent(Context context) {
        Intent intent = new Intent(context, RegisterSlidesActivity.class);
        // Clears the task so this screen becomes its root; pressing back therefore leaves the task
        // rather than returning to an earlier screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_slides);

        ButterKnife.inject(this);

        PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        CircleIndicator customIndicator = (CircleIndicator) findViewById(R.id.indicator_custom);
        // Links the indicator to the pager so its dots follow page changes.
        customIndicator.setViewPager(mPager);
    }

    @Override
    public void onBackPressed() {
        // Adds 1 to the zero-based index; a user on index 2 logs "Reach page 3 of the Tour".
        FlurryAgent.logEvent("Reach page " + (mPager.getCurrentItem() + 1) + " of the Tour");
        super.onBackPressed();
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return RegisterSlidePagerFragment.newInstance(pos);
        }

        @Override
        public int getCount() {
            // Fixes the page count, so getItem only receives positions 0 to 3.
            return NUM_SLIDES;
        }
    }
}
