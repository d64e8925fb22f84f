/*
 * Fills the shared genesis header layout for log-in with a fixed image and label; nothing changes
 * after onViewCreated.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvibex.R;

/**
 * Header shown above the log-in steps. Unlike the sign-up header it does not follow the steps, so
 * it is one fixed page: the generic header image and a log-in label.
 */
public class NewLoginHeaderFragment extends BaseFragment {

    public static NewLoginHeaderFragment newInstance() {
        return new NewLoginHeaderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_genesis_header;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Image and text are set in code, not in the layout, because new_genesis_header is a
        // shared layout.
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.genesis_header_image)).setImageResource(R.drawable.header);
        ((TextView) view.findViewById(R.id.genesis_header_text)).setText(R.string.header_login_label);
    }
}
