/*
 * Shows a header strip for sign-up: a ViewPager of three plain views, each an icon and a label for
 * the email, username or password step. The adapter inflates and removes these views directly,
 * without fragments. It is attached only in onActivityCreated, so setCurrentPage relies on that
 * having run. setCurrentPage lets a caller move the header to a given step.
 */
package com.telvibex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.telvibex.R;

public class NewSignUpHeaderFragment extends BaseFragment {
    private static final String TAG = NewSignUpHeaderFragment.class.getSimpleName();

    /**
     * getCount returns this, so instantiateItem is asked for positions 0 to 2.
     */
    private static int NUM_PAGES = 3;

    private HeaderPagerAdapter mHeaderPagerAdapter;

    @InjectView(R.id.sign_up_header_view_pager)
    public ViewPager mHeaderViewPager;

    public static NewSignUpHeaderFragment newInstance() {
        return new NewSignUpHeaderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_fragment_header_sign_up;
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
        mHeaderPagerAdapter = new HeaderPagerAdapter();
        mHeaderViewPager.setAdapter(mHeaderPagerAdapter);
    }
    
    /**
     * Moves the header with the default smooth scroll. The page should be 0 to 2; ViewPager clamps
     * values outside the adapter's range.
     */
    public void setCurrentPage(int page) {
    	mHeaderViewPager.setCurrentItem(page);
    }

    private class HeaderPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is added to the container just before it is
            // returned.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.new_genesis_header, null);
            
            // These defaults, the generic header drawable and an empty label, remain for any
            // position outside 0 to 2.
            int imageId = R.drawable.header;
            String text = "";
            
            switch (position) {
            case 0:
            	imageId = R.drawable.signup_mail_header_icon;            	
            	
            	ImageView imageView = (ImageView)view.findViewById(R.id.genesis_header_image);            	
            	// setPadding takes raw pixels, not dp. The mail icon gets 20 pixels on every side,
            	// and the key icon below gets 40, 50, 40, 40.
            	imageView.setPadding(20, 20, 20, 20);
            	
            	text = getBaseActivity().getBaseContext().getString(R.string.header_email_label);
            	break;
            case 1:
            	imageId = R.drawable.signup_user_header_icon;            	
            	text = getBaseActivity().getBaseContext().getString(R.string.header_username_label);
            	break;
            case 2:
            	imageId = R.drawable.signup_key_header_icon;

            	ImageView keyImageView = (ImageView)view.findViewById(R.id.genesis_header_image);            	
            	keyImageView.setPadding(40, 50, 40, 40);
            	
            	text = getBaseActivity().getBaseContext().getString(R.string.header_password_label);
            	break;
            default:
            	break;
            }
            
            // Looks up the image view again so that the drawable picked in the switch is applied
            // for every position, including the default.
            ImageView headerImage = (ImageView)view.findViewById(R.id.genesis_header_image);
            headerImage.setImageDrawable(getResources().getDrawable(imageId));
            
            TextView textView = (TextView)view.findViewById(R.id.genesis_header_text);
            textView.setText(text);
            

            // instantiateItem must add the view itself. The view returned here is the key that
            // isViewFromObject compares and destroyItem removes.
            container.addView(view);
            return view;
        }
        
        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem; the object passed in is that view.
            container.removeView((View) object);
        }
    }

}
