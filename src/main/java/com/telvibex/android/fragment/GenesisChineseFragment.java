/*
 * Fragment for the sign-up entry screen: it starts the Weibo, email sign-up or sign-in flows and
 * reacts to login and sign-up result events. In the Weibo flow, a login dialog returns a token and
 * uid, which are saved in WeiboManager before logging in with the token. A login result for an
 * unknown Weibo user triggers sign-up with the stored token. A sign-up result that needs more data
 * fetches the Weibo profile with the stored uid and token and opens the sign-up screen prefilled.
 * WeiboManager is the state shared between the dialog callback and the later event handlers. The
 * loading dialog opens before login, stays up across the hand-off to sign-up, and closes on the
 * next result or on any ApiResponseEvent.
 */
package com.telvibex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.activity.MainActivity;
import com.telvibex.android.activity.NewGenesisActivity;
import com.telvibex.android.activity.SignUpActivity;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.network.api.WeiboInterface;
import com.telvibex.java.network.response.WeiboAuth;
import com.telvibex.java.network.response.WeiboUserResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GenesisChineseFragment extends BaseFragment {

    private static final String TAG = GenesisChineseFragment.class.getSimpleName();

    public GenesisChineseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genesis_chinese;
    }

    @OnClick(R.id.button_sign_up_weibo)
    public void goToWeibo() {
        WeiboLoginDialogFragment fragment = WeiboLoginDialogFragment.newInstance(new WeiboLoginDialogFragment.WeiboLoginListener() {
            @Override
            public void onLoginSucces(WeiboAuth weiboAuth) {
                final String token=weiboAuth.getToken();
                String uid=weiboAuth.getUId();
                // Saved here because the onEvent handlers read token and uid back from
                // WeiboManager, not from this callback.
                WeiboManager.getInstance().setWeiboToken(token);
                WeiboManager.getInstance().setWeiboUId(uid);

                // The check guards only the dialog; loginWithWeibo still runs when the fragment is
                // detached.
                if(getBaseActivity()!=null){
                    getBaseActivity().showLoadingDialog(getString(R.string.logging_weibo_loading));
                }
                LoginController.getInstance().loginWithWeibo(token,regid);
            }

            @Override
            public void onLoginFailed() {
                // Weibo's token answer may come after the user has left this screen.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), getString(R.string.logging_weibo_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel() {

            }
        });
        // The listener above receives the dialog's outcome; onCancel leaves the screen as it was.
        fragment.show(getFragmentManager(),"weibo_login");
    }
    @OnClick(R.id.button_sign_up_email)
    public void goToSignUpNormally() {
        startActivity(SignUpActivity.getCallingIntent(getActivity()));
    }

    @OnClick(R.id.text_view_sign_in)
    public void goToLogin() {
        startActivity(NewGenesisActivity.getCallingIntent(getActivity()));
    }

    public void onEvent(LoginController.LoginWithSocialNetworksResponseEvent event) {
        // Example: login fails, the user does not exist and the network is WEIBO, so the flag
        // turns false and sign-up starts with the stored token. Any other failure dismisses the
        // dialog.
        boolean doLoadingDialogNeedsDismiss=true;
        if (event.isLoginOk()) {
            goToMainActivity();
        } else if (event.isUserDoesntExist() && event.getSocialNetwork() == BaseController.SocialNetwork.WEIBO) {
            doLoadingDialogNeedsDismiss=false;
            String token=WeiboManager.getInstance().getWeiboToken();
            SignUpController.getInstance(getActivity()).signUpWithWeiboTokenOnly(token);
        }
        if(doLoadingDialogNeedsDismiss) {
            getBaseActivity().dismissLoadingDialog();
        }else{
            // Shows the loading dialog again so it stays visible until the sign-up result handler
            // dismisses it.
            getBaseActivity().getLoadingDialog().show();
        }
    }

    public void onEvent(SignUpController.SignUpWithSocialNetworksResponseEvent event) {
        // Dismissed first so that every branch below ends with the loading dialog closed.
        getBaseActivity().dismissLoadingDialog();
        if (event.isSignUpOk()) {
            goToMainActivity();
        } else if (event.isInvalidToken()) {
            if (event.getSocialNetwork() == BaseController.SocialNetwork.WEIBO) {
                String description = getString(R.string.logging_weibo_error);
                // Skips the message when the string resource is empty.
                if (!TextUtils.isEmpty(description)) {
                    getBaseActivity().showErrorMessage(description);
                }
            }
        } else if (!event.isRequiredParameters() && !event.isServerSideValidations()){
            getBaseActivity().showGenericErrorMessage();
        } else if (event.getSocialNetwork() == BaseController.SocialNetwork.WEIBO) {
            // Fetch the Weibo profile to prefill the sign-up form
            final String token=WeiboManager.getInstance().getWeiboToken();
            String uid=WeiboManager.getInstance().getWeiboUId();
            // A new adapter pointed at the Weibo API is built on each call, so no client state
            // carries over between attempts.
            RestAdapter restAdapter=new RestAdapter.Builder().setEndpoint("https://api.weibo.com").build();
            WeiboInterface weiboInterface=restAdapter.create(WeiboInterface.class);
            weiboInterface.getuserInfo(uid,token, new Callback<WeiboUserResponse>() {
                @Override
                public void success(WeiboUserResponse weiboUserResponse, Response response) {
                    goToSignUpAfterWeiboLogin(token,weiboUserResponse.getName(),weiboUserResponse.getScreenName());
                }
                @Override
                public void failure(RetrofitError error) {
                    // A failed profile fetch still opens sign-up with the token, only without name
                    // and screen name to prefill.
                    goToSignUpAfterWeiboLogin(token,null,null);
                }
            });
        }
    }

    /**
     * Any generic API response closes the loading dialog, which covers errors that carry no login
     * or sign-up result.
     */
    public void onEvent(ApiResponseEvent event) {
        getBaseActivity().dismissLoadingDialog();
    }

    public void goToMainActivity() {
        // Finishing the host activity takes this screen off the back stack once the user is logged
        // in.
        startActivity(MainActivity.getCallingIntentNewTask(getActivity()));
        getActivity().finish();
    }


    private void goToSignUpAfterWeiboLogin(final String token,String name,String screenName){
        // Weibo's profile may answer after the user has left this screen.
        if (getActivity() == null) return;
        startActivity(SignUpActivity.getCallingIntentAfterWeiboLogin(getActivity(),token,name,screenName));
    }
}
