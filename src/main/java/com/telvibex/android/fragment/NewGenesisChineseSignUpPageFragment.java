/*
 * Adapts the sign-up page for Chinese by hiding the inherited Facebook and Twitter buttons and
 * adding a Weibo button on the first page. A tap opens WeiboLoginDialogFragment. On success the
 * token and uid are stored in WeiboManager and a Weibo login is sent to LoginController with
 * regid.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.telvibex.R;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.network.response.WeiboAuth;

/**
 * Sign-up page for Chinese: the same three steps, with Weibo offered on the e-mail page in place
 * of Facebook and Twitter. The Weibo login's answer is handled by NewGenesisActivity.
 */
public class NewGenesisChineseSignUpPageFragment extends NewSignUpPageFragment {

    public static NewGenesisChineseSignUpPageFragment newInstance(int numInstance) {
        NewGenesisChineseSignUpPageFragment fragment = new NewGenesisChineseSignUpPageFragment();
        // The number is stored through the superclass setter; onViewCreated reads it back with
        // getNumInstance.
        fragment.setNumInstance(numInstance);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_signup_page_fragment_genesis_chinese;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated so the inherited buttons are hidden on the page it
        // set up.
        fbButton.setVisibility(View.GONE);
        twitterButton.setVisibility(View.GONE);
        View weiboButton = view.findViewById(R.id.button_sign_up_weibo);
        // Only the page with instance number 0 shows Weibo; on the other pages the button is gone
        // but keeps its listener.
        weiboButton.setVisibility(getNumInstance() == 0 ? View.VISIBLE : View.GONE);
        weiboButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWeibo();
            }
        });
    }

    private void goToWeibo() {
        WeiboLoginDialogFragment fragment = WeiboLoginDialogFragment.newInstance(new WeiboLoginDialogFragment.WeiboLoginListener() {
            @Override
            public void onLoginSucces(WeiboAuth weiboAuth) {
                // NewGenesisActivity reads the token back from WeiboManager when the login answers.
                WeiboManager.getInstance().setWeiboToken(weiboAuth.getToken());
                WeiboManager.getInstance().setWeiboUId(weiboAuth.getUId());
                // The null check covers a login that ends after the fragment has left its
                // activity; the login request below is sent either way.
                if (getBaseActivity() != null) {
                    getBaseActivity().showLoadingDialog(getString(R.string.logging_weibo_loading));
                }
                LoginController.getInstance().loginWithWeibo(weiboAuth.getToken(), regid);
            }

            @Override
            public void onLoginFailed() {
                // Weibo's token answer may come after the user has left this screen.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.logging_weibo_error), Toast.LENGTH_LONG).show();
            }

            // A cancelled Weibo login leaves the screen as it is, with no dialog or message.
            @Override
            public void onCancel() {
            }
        });
        // The dialog is shown on the fragment manager this page belongs to, under the tag
        // weibo_login.
        fragment.show(getFragmentManager(), "weibo_login");
    }
}
