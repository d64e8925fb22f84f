/*
 * Hosts a two-step login flow in a ViewPager. onActivityCreated builds a LoginPagerAdapter whose
 * pages are NewLoginPageFragment instances numbered by position, so mViewPager must already be
 * injected by then. The adapter keeps a reference to whichever page the pager marks primary.
 * getCurrentPage and getCurrentPageNumber read that reference to report the step on screen.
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

public class NewLoginFragment extends BaseFragment {
    private static final String TAG = NewLoginFragment.class.getSimpleName();
    /**
     * getCount returns this value. Page 0 asks for the username and page 1 for the password,
     * because NewLoginPageFragment switches on its own number.
     */
    private static int NUM_PAGES = 2;
    private LoginPagerAdapter mLoginPagerAdapter;
    @InjectView(R.id.login_view_pager)
    ViewPager mViewPager;

    public static NewLoginFragment newInstance() {
        return new NewLoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_fragment_login;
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
        // The pages go into this fragment's child manager, so they are rebuilt with its view.
        mLoginPagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mLoginPagerAdapter);
    }


    public static int getNumPages() {
        return NUM_PAGES;
    }

    /**
     * Returns the primary page's own number, 0 or 1. It needs the pager to have called
     * setPrimaryItem first, because the adapter's current fragment is null until then.
     */
    public int getCurrentPageNumber() {
        return ((NewLoginPageFragment)mLoginPagerAdapter.getCurrentFragment()).getNumInstance();
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public Fragment getCurrentPage() {
        return mLoginPagerAdapter.getCurrentFragment();
    }

    private class LoginPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position becomes the page's number, so position 0 is the username step and
            // position 1 is the password step.
            return NewLoginPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

		/**
		 * The pager calls this with the page it is showing. The reference kept here is what
		 * getCurrentPage and getCurrentPageNumber return.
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
