/*
 * Runs Weibo's OAuth2 login in a WebView dialog. The redirect carries a code, which requestToken
 * exchanges for a WeiboAuth through a Retrofit interface. Every ending dismisses the dialog and
 * tells the listener set by newInstance, when there is one, of success, failure or cancel.
 */
package com.telvibex.android.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.network.api.WeiboInterface;
import com.telvibex.java.network.response.WeiboAuth;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Weibo's OAuth2 page in a dialog. The redirect to WeiboManager.REDIRECT_URL is caught instead of
 * loaded, and its code is traded for a token at WeiboManager.WEIBO_BASE. The listener hears of
 * the token, of a failure, or of the user cancelling the dialog.
 */
public class WeiboLoginDialogFragment extends DialogFragment {

    private WeiboLoginListener listener;

    public static WeiboLoginDialogFragment newInstance(WeiboLoginListener listener) {
        WeiboLoginDialogFragment fragment = new WeiboLoginDialogFragment();
        // The listener lives only in this field; the null checks below cover an instance that has
        // none.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the redirect; every other URL,
                // including the login pages, loads normally.
                if (url.startsWith(WeiboManager.REDIRECT_URL)) {
                    // For example, REDIRECT_URL?code=abc passes "abc", and a redirect with no code
                    // parameter passes null.
                    requestToken(Uri.parse(url).getQueryParameter("code"));
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(WeiboManager.AUTH_URL);
        return webView;
    }

    /**
     * A redirect without a code means the user refused the authorization.
     */
    private void requestToken(String code) {
        if (code == null) {
            onLoginFailed();
            return;
        }
        // A new adapter is built for each exchange, pointed at the token endpoint's base.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(WeiboManager.WEIBO_BASE).build();
        restAdapter.create(WeiboInterface.class).weiboLogin(WeiboManager.APP_KEY, WeiboManager.APP_SECRET,
                WeiboManager.REDIRECT_URL, "authorization_code", code, new Callback<WeiboAuth>() {
                    @Override
                    public void success(WeiboAuth weiboAuth, Response response) {
                        // dismissAllowingStateLoss is used because the callback can arrive after
                        // the activity saved its state, where dismiss would throw.
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onLoginSucces(weiboAuth);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        onLoginFailed();
                    }
                });
    }

    private void onLoginFailed() {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onLoginFailed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called only when the user cancels the dialog, not when the code above dismisses it.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    public interface WeiboLoginListener {
        void onLoginSucces(WeiboAuth weiboAuth);

        void onLoginFailed();

        void onCancel();
    }
}
