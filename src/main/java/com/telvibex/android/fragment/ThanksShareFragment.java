/*
 * Hosts a three-page pager for one Note: page 0 thanks, page 1 share and page 2 more, with a
 * CirclePageIndicator showing the position. The arguments carry the note and a flag that picks the
 * starting page and title. Every child page is built from the same note. A page-change listener
 * keeps the title in step with the current page and logs one Flurry event for each page selected.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.telvibex.R;
import com.telvibex.android.fragment.settings.ShareChineseFragment;
import com.telvibex.android.widget.CirclePageIndicator;
import com.telvibex.java.model.Note;
import com.telvibex.java.util.LocaleUtils;

public class ThanksShareFragment extends BaseFragment{

    @InjectView(R.id.page_title)
    TextView thanksShareTitle;

    @InjectView(R.id.pager)
    ViewPager thanksSharePager;

    @InjectView(R.id.circle_page_indicator)
    CirclePageIndicator circlePageIndicator;

    /**
     * True starts on the thanks page (0), false on the share page (1).
     */
    private boolean thanksNoShare;
    Note note;
    private int noteId;

    public static ThanksShareFragment newInstance(boolean thanksNoShare, Note note) {
        ThanksShareFragment fragment = new ThanksShareFragment();
        Bundle args = new Bundle();
        args.putBoolean("thanksNoShare", thanksNoShare);
        args.putSerializable("note", note);
        fragment.setArguments(args);
        return fragment;
    }
    public ThanksShareFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.thanksNoShare = getArguments().getBoolean("thanksNoShare");
        note = (Note)getArguments().getSerializable("note");
        // A null note in the arguments makes this line throw NullPointerException.
        noteId = note.getNoteId();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thanks_share;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A limit of 3 covers the two pages beside any current page, so once all three pages are
        // created none is destroyed while swiping.
        thanksSharePager.setOffscreenPageLimit(3);
        thanksSharePager.setAdapter(new ThanksShareAdapter(getChildFragmentManager()));
        circlePageIndicator.setViewPager(thanksSharePager);
        circlePageIndicator.setOnPageChangeListener(new ThanksShareOnPageChangeListener());

        // The title is set directly together with the start page, using the same strings
        // onPageSelected shows for pages 0 and 1.
        if (thanksNoShare) {
            thanksSharePager.setCurrentItem(0);
            thanksShareTitle.setText(getString(R.string.thanks_fragment_title));
        } else {
            thanksSharePager.setCurrentItem(1);
            thanksShareTitle.setText(getString(R.string.share_fragment_title));
        }
    }

    private class ThanksShareOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * The default branch handles page 1, so the share title and "share_dialog" event also
         * apply to any position other than 0 and 2.
         */
        @Override public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    thanksShareTitle.setText(getString(R.string.thanks_fragment_title));
                    // Events are logged only while the fragment is attached to an activity.
                    if (null != getActivity())
                        FlurryAgent.logEvent("thanks_dialog");
                    break;
                case 2:
                    thanksShareTitle.setText(getString(R.string.share_fragment_more));
                    if (null != getActivity())
                        FlurryAgent.logEvent("more_dialog");
                    break;
                default:
                    thanksShareTitle.setText(getString(R.string.share_fragment_title));
                    if (null != getActivity())
                        FlurryAgent.logEvent("share_dialog");
                    break;
            }
        }
    }

    private class ThanksShareAdapter extends FragmentStatePagerAdapter {
        public ThanksShareAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a new page fragment each time the adapter asks for one. Position 1 falls to
            // the default branch, which picks the Chinese or standard share page from the locale
            // at the moment that page is created.
            Fragment fragment = null;
            switch (i) {
                case 0:
                    fragment = ThanksFragment.newInstance(note);
                    break;
                case 2:
                    fragment = MoreFragment.newInstance(note);
                    break;
                default:
                    fragment = LocaleUtils.isChineseLanguage() ? ShareChineseFragment.newInstance(note) :
                                                                 ShareFragment.newInstance(note);
                    break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            // Must match the three positions handled in getItem and in the page listener; a larger
            // count would send extra positions to the share page.
            return 3;
        }

    }
}
