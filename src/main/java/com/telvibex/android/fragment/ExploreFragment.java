/*
 * Holds the Explore tabs as a ViewPager of five pages, kept in step with the host's tab bar over
 * EventBus. The pager adapter builds each page from its index and remembers the page on screen, so
 * activity results can be handed to it. It also forces each new page visible so the page starts at
 * once. Swipes post ChangeTabEvent and log a per-page Flurry key; ChangePageEvent moves the pager.
 */
package com.telvibex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.activity.TelvibexFragmentActivity;
import com.telvibex.java.event.ChangePageEvent;
import com.telvibex.java.event.ChangeTabEvent;
import com.telvibex.java.model.Note;

import de.greenrobot.event.EventBus;

/**
 * Explore container: five pages of ExploreRecycleFragment, for the filters 3 latest,
 * 4 inspiration, 5 laugh, 6 story and 7 feelings, in the order of the host's tabs. A swipe posts
 * ChangeTabEvent so the host selects the matching tab; a tab selection arrives as ChangePageEvent.
 */
public class ExploreFragment extends BaseFragment {

    /**
     * This must equal the length of FLURRY_PAGE_KEYS, which onPageSelected indexes by position,
     * and the number of filters counted up from FIRST_FILTER.
     */
    private static final int NUM_PAGES = 5;

    /**
     * Filter of page 0; page p shows filter FIRST_FILTER + p.
     */
    private static final int FIRST_FILTER = Note.EXPLORE_LATEST_NOTES;

    /**
     * These keys are indexed by page position; entry 2, for example, is logged when the user lands
     * on the third page.
     */
    private static final String[] FLURRY_PAGE_KEYS = {
            TelvibexFragmentActivity.KEY_EXPLORE_LATEST,
            TelvibexFragmentActivity.KEY_EXPLORE_INSPIRATION,
            TelvibexFragmentActivity.KEY_EXPLORE_LAUGH,
            TelvibexFragmentActivity.KEY_EXPLORE_STORY,
            TelvibexFragmentActivity.KEY_EXPLORE_FEELINGS
    };

    private ViewPager viewPager;

    private ExplorePagerAdapter pagerAdapter;

    public static ExploreFragment newInstance() {
        return new ExploreFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_explore;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The pages are nested in this fragment, so they go when Explore is replaced.
        pagerAdapter = new ExplorePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new ChangeTabEvent(position));
                FlurryAgent.logEvent(FLURRY_PAGE_KEYS[position]);
            }
        });
    }

    public void onEvent(ChangePageEvent event) {
        // The null check covers events that arrive before onViewCreated; a page of 5 or more is
        // dropped.
        if (viewPager != null && event.getPage() < NUM_PAGES) {
            viewPager.setCurrentItem(event.getPage());
        }
    }

    /**
     * The support library sends a nested page's activity result to the activity's fragment with
     * the page's own index. When that lands here it goes to the page on screen, which is the one
     * that asked for it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // currentFragment is null until the pager first sets its primary item, so a result that
        // arrives before then is not forwarded.
        if (pagerAdapter != null && pagerAdapter.currentFragment != null) {
            pagerAdapter.currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class ExplorePagerAdapter extends FragmentStatePagerAdapter {

        private Fragment currentFragment;

        public ExplorePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may destroy pages and call this again, so a page is rebuilt from
            // its position alone; position 4, for example, gives FIRST_FILTER + 4, the feelings
            // filter.
            return ExploreRecycleFragment.newInstance(FIRST_FILTER + position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        /**
         * The adapter marks a new page as not yet seen, which holds back its start until it is
         * shown; a page started later has missed the answer to the request it made when it was
         * created, and its refresh spinner stays on. So each page starts at once.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            // This overrides the false hint that super gives a new page; a page the adapter
            // already holds is returned and gets the same true hint.
            page.setUserVisibleHint(true);
            return page;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The page is recorded before super, which moves the visible hint from the previous
            // primary page to this one.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
}
