/*
 * Hosts the three-step sign-up flow in a ViewPager. When LocaleUtils reports a Chinese language,
 * each page is a NewGenesisChineseSignUpPageFragment; otherwise it is a NewSignUpPageFragment,
 * numbered by position. The adapter tracks the page the pager marks primary. getCurrentPageNumber
 * casts that page to the class picked by the same locale test, so the test must give the same
 * answer for creating pages and for reading them.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.telvibex.R;
import com.telvibex.java.util.LocaleUtils;

public class NewSignUpFragment extends BaseFragment {
    private static final String TAG = NewSignUpFragment.class.getSimpleName();

    /**
     * getCount returns this value, so pages 0, 1 and 2 are created.
     */
    private static int NUM_PAGES = 3;

    private SignUpPagerAdapter mSignUpPagerAdapter;

    @InjectView(R.id.sign_up_view_pager) ViewPager mViewPager;

    public static NewSignUpFragment newInstance() {
        return new NewSignUpFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_fragment_sign_up;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Unlike the login flow, the pages are added to the activity's support fragment manager,
        // not this fragment's child manager.
        mSignUpPagerAdapter = new SignUpPagerAdapter(getBaseActivity().getSupportFragmentManager());
        mViewPager.setAdapter(mSignUpPagerAdapter);
    }

    public static int getNumPages() {
        return NUM_PAGES;
    }

    /**
     * Returns the primary page's own number, 0 to 2. It needs the pager to have set a primary item
     * first, because the adapter's current fragment is null until then.
     */
    public int getCurrentPageNumber() {
        int pageNum;
        if (LocaleUtils.isChineseLanguage()) {
            pageNum = ((NewGenesisChineseSignUpPageFragment)mSignUpPagerAdapter.getCurrentFragment()).getNumInstance();
        } else {
            pageNum = ((NewSignUpPageFragment)mSignUpPagerAdapter.getCurrentFragment()).getNumInstance();
        }
        return pageNum;
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public Fragment getCurrentPage() {
        return mSignUpPagerAdapter.getCurrentFragment();
    }

    private class SignUpPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        public SignUpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            
            // The locale test picks the page class each time a page is created, and the position
            // becomes the page's number.
            if (LocaleUtils.isChineseLanguage()) {
            	fragment = NewGenesisChineseSignUpPageFragment.newInstance(position);
            } else {
            	fragment = NewSignUpPageFragment.newInstance(position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

		/**
		 * Records the page the pager shows, so getCurrentPage and getCurrentPageNumber can return
		 * it.
		 */
		@Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	        if (getCurrentFragment() != object) {
	            mCurrentFragment = ((Fragment) object);
	        }
	        super.setPrimaryItem(container, position, object);
	    }
    }

    
}
