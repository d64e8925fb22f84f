/*
 * Loads the URL given to newInstance into the layout's WebView once the view exists.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvibex.R;

/**
 * Shows the page at "url" and keeps its links inside the view. Its host is no BaseActivity.
 */
public class WebInfoFragment extends BaseFragment {

    public static WebInfoFragment newInstance(String url) {
        WebInfoFragment fragment = new WebInfoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_info;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // With a plain WebViewClient set, links load in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // The URL is read from the arguments, so it survives recreation of the fragment.
        webView.loadUrl(getArguments().getString("url"));
    }
}
