/*
 * Runs a two-tab sign-up and login screen. switchMenuButtons keeps a header pager and a content
 * pager on the same page, 0 for sign-up and 1 for login. The content fragments report each step
 * through the listener callbacks, which collect email, username and password, or the login pair,
 * before calling the controllers. Server results arrive through the onEvent overloads, which
 * record analytics, open the main screen, show errors, or relaunch this activity with
 * social-network tokens and the previous response as intent extras. onCreate reads those extras
 * back, so a relaunched screen finishes a Facebook, Twitter or Weibo sign-up through
 * attemptSignUp.
 */
package com.telvibex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.leanplum.Leanplum;
import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.android.fragment.NewLoginFragment;
import com.telvibex.android.fragment.NewLoginHeaderFragment;
import com.telvibex.android.fragment.NewLoginPageFragment;
import com.telvibex.android.fragment.NewSignUpFragment;
import com.telvibex.android.fragment.NewSignUpHeaderFragment;
import com.telvibex.android.fragment.NewSignUpPageFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.BaseController.SocialNetwork;
import com.telvibex.java.controller.LoginController;
import com.telvibex.java.controller.LoginController.LoginResponseEvent;
import com.telvibex.java.controller.LoginController.LoginWithSocialNetworksResponseEvent;
import com.telvibex.java.controller.SignUpController;
import com.telvibex.java.controller.SignUpController.SignUpResponseEvent;
import com.telvibex.java.controller.SignUpController.SignUpWithSocialNetworksResponseEvent;
import com.telvibex.java.event.ApiResponseEvent;
import com.telvibex.java.manager.FacebookManager;
import com.telvibex.java.manager.TwitterManager;
import com.telvibex.java.manager.WeiboManager;
import com.telvibex.java.model.User;
import com.telvibex.java.network.api.WeiboInterface;
import com.telvibex.java.network.response.SignUpResponse;
import com.telvibex.java.network.response.WeiboUserResponse;
import com.telvibex.java.session.UserSession;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGenesisActivity extends BaseActivity implements
		NewSignUpPageFragment.OnNextSignUpStepListener,
		NewLoginPageFragment.OnNextLoginStepListener,
		NewLoginPageFragment.OnSocialNetworkLoginListener {

	private static final String ERROR_KEY_USERNAME = "username";
	private static final String ERROR_KEY_EMAIL = "email";
	private static final String ERROR_KEY_PASSWORD = "password";

	private boolean publishPermissionRequested;
	private Session.NewPermissionsRequest newPermissionsRequest;

	/**
	 * Intent extra keys. The token extras decide which sign-up call attemptSignUp makes, and the
	 * previous-response extra is read back by getPreviousSignUpResponse.
	 */
	public final static String EXTRA_FACEBOOK_TOKEN = "facebook_token";
	public final static String EXTRA_TWITTER_TOKEN = "twitter_token";
	public final static String EXTRA_TWITTER_TOKEN_SECRET = "twitter_token_secret";
	public final static String EXTRA_WEIBO_TOKEN = "weibo_token";

	public final static String EXTRA_PREVIOUS_SIGNUP_RESPONSE = "signup_response_event";
	public final static String EXTRA_WEIBO_NAME = "weibo_name";
	public final static String EXTRA_WEIBO_USERNAME = "weibo_username";

	// Twitter auth+Session
	private TwitterManager twitterManager;

	// Weibo auth+Session
	private String weiboName;
	private String weiboUsername;

	private FacebookManager facebookManager;
	static final String CALLBACK_URL = "oauth://genesis.notegraphytwitter";
	protected String regid;

	private HeaderPagerAdapter mHeaderPagerAdapter;
	private ContentPagerAdapter mContentPagerAdapter;

	private BaseFragment genesisFragment;
	private boolean canceled;

	/**
	 * User carried by a previous Facebook sign-up response. When set, attemptSignUp takes the full
	 * name from it instead of the username, and the email and username checks read from it.
	 */
	private User user;
	/**
	 * Becomes true only when the previous response came from Facebook and held a non-null user.
	 */
	private boolean isComingFromFacebookLogin;
	/**
	 * True while the sign-up tab is shown. The current-fragment helpers use it to pick which
	 * fragment type to cast the content adapter's fragment to.
	 */
	private boolean isSignupActive;

	// Values entered during the sign up steps
	private String email;
	private String username;
	private String password;

	// Values entered during the login steps
	private String usernameLogin;
	private String passwordLogin;

	@InjectView(R.id.genesis_log_in)
	public Button loginBtn;

	@InjectView(R.id.genesis_sign_up)
	public Button signupBtn;

	@InjectView(R.id.genesis_header_view_pager)
	public ViewPager mHeaderViewPager;

	@InjectView(R.id.genesis_content_view_pager)
	public ViewPager mContentViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window flags and the no-title feature are set before setContentView, because a
		// window feature has to be requested before content is added.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.new_activity_genesis);

		// Fills the four view fields and the two click listeners. The fields stay null until this
		// runs, so it must follow setContentView and come before any pager or button use.
		ButterKnife.inject(this);

		isComingFromFacebookLogin = false;

		// Reads the relaunch extras into user, the Facebook flag and the Weibo fields before the
		// pagers create any fragment.
		handlePreviousServerResponseFromSocialNetworksLogin();

		// Create a ViewPagerAdapter to handle showing a different
		// PageFragment for each tab
		mContentPagerAdapter = new ContentPagerAdapter(getSupportFragmentManager());
		mContentViewPager.setAdapter(mContentPagerAdapter);
		// Keeps one page on each side alive, so with only two pages both content fragments stay in
		// memory.
		mContentViewPager.setOffscreenPageLimit(1);

		mHeaderPagerAdapter = new HeaderPagerAdapter(getSupportFragmentManager());
		mHeaderViewPager.setAdapter(mHeaderPagerAdapter);

		// Starts on the sign-up tab; switchMenuButtons also moves both pagers to page 0.
		isSignupActive = true;
		switchMenuButtons();
	}

	/**
	 * Without the previous-response extra, only the Weibo fields are read. A Twitter or Weibo
	 * response shows a toast asking for the email. A Facebook response with a non-null user stores
	 * that user and sets isComingFromFacebookLogin.
	 */
	private void handlePreviousServerResponseFromSocialNetworksLogin() {

		if (getPreviousSignUpResponse() != null) { // In this case, is because
													// has a previous server
													// response.

			if (getPreviousSignUpResponse().getSocialNetwork() == BaseController.SocialNetwork.TWITTER) {
				Toast.makeText(this,
						"Twitter registration successful: please enter your email",
						Toast.LENGTH_SHORT).show();
			}

			else if (getPreviousSignUpResponse().getSocialNetwork() == BaseController.SocialNetwork.WEIBO) {
				Toast.makeText(this,
						"Weibo registration successful: please enter your email",
						Toast.LENGTH_SHORT).show();
			}

			if (getPreviousSignUpResponse().getResponse() != null) {
				if (getPreviousSignUpResponse().getSocialNetwork() == BaseController.SocialNetwork.FACEBOOK) {
					user = getPreviousSignUpResponse().getResponse().getUser();
					if (user != null) {
						isComingFromFacebookLogin = true;
					}
				}
			}
		}

		// Take the Weibo values
		this.weiboName = getWeiboName();
		this.weiboUsername = getWeiboUserName();
	}

	// ** Support methods for social networks **//

	public SignUpController.SignUpWithSocialNetworksResponseEvent getPreviousSignUpResponse() {
		// Returns null when the activity was started without this extra, as with a plain
		// getCallingIntent.
		return (SignUpController.SignUpWithSocialNetworksResponseEvent) getIntent()
				.getSerializableExtra(EXTRA_PREVIOUS_SIGNUP_RESPONSE);
	}

	public String getWeiboName() {
		return getIntent().getStringExtra(EXTRA_WEIBO_NAME);
	}

	/**
	 * Returns the username extra only when the name extra is present. It also shows the Weibo
	 * toast as a side effect each time it is called with a name present.
	 */
	public String getWeiboUserName() {
		if (getWeiboName() != null) {
			// Is because it's a login with Weibo.
			Toast.makeText(this,
					"Weibo registration successful: please enter your email",
					Toast.LENGTH_SHORT).show();

			return getIntent().getStringExtra(EXTRA_WEIBO_USERNAME);
		} else {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while the sign-up tab is active and its first page is
		// showing; in every other state they stop after the superclass call.
		if (getSignUpCurrentPage() != null && isSignupActive) {
			if (getSignUpCurrentPageNumber() == 0) {
				getSignUpCurrentPage().onActivityResult(requestCode,
						resultCode, data);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.logEvent("Main screen opened");
	}

	@OnClick(R.id.genesis_sign_up)
	public void onSignUpClicked() {
		isSignupActive = true;
		switchMenuButtons();

	}

	/**
	 * Both tab handlers only flip the flag and let switchMenuButtons rebuild the tab state.
	 */
	@OnClick(R.id.genesis_log_in)
	public void onLogInClicked() {
		isSignupActive = false;
		switchMenuButtons();
	}

	/**
	 * Moves both pagers to the same index so header and content stay paired: sign-up uses page 0
	 * and login uses page 1, matching the positions the adapters build. It also shows the active
	 * tab's icon, selects and bolds its button, and hides and deselects the other.
	 */
	private void switchMenuButtons() {
		if (isSignupActive) {
			findViewById(R.id.genesis_icon_sign_up).setVisibility(View.VISIBLE);

			signupBtn.setSelected(true);
			signupBtn.setTypeface(Typeface.DEFAULT_BOLD);

			findViewById(R.id.genesis_icon_log_in).setVisibility(View.INVISIBLE);

			loginBtn.setSelected(false);
			loginBtn.setTypeface(Typeface.DEFAULT);

			mHeaderViewPager.setCurrentItem(0);
			mContentViewPager.setCurrentItem(0);

		} else {
			findViewById(R.id.genesis_icon_log_in).setVisibility(View.VISIBLE);

			loginBtn.setSelected(true);
			loginBtn.setTypeface(Typeface.DEFAULT_BOLD);

			findViewById(R.id.genesis_icon_sign_up).setVisibility(
					View.INVISIBLE);

			signupBtn.setSelected(false);
			signupBtn.setTypeface(Typeface.DEFAULT);

			mHeaderViewPager.setCurrentItem(1);
			mContentViewPager.setCurrentItem(1);
		}
	}

	/**
	 * Shared by both adapters, where index 0 is sign-up and index 1 is login.
	 */
	private static int NUM_PAGES = 2;

	/**
	 * Builds the sign-up content at position 0 and the login content at any other position. It
	 * remembers the page the pager last made primary, so the activity can reach the visible
	 * fragment.
	 */
	private class ContentPagerAdapter extends FragmentPagerAdapter {

		private Fragment mCurrentFragment;

		public Fragment getCurrentFragment() {
			return mCurrentFragment;
		}

		public ContentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			if (position == 0) {
				fragment = NewSignUpFragment.newInstance();
			} else {
				fragment = NewLoginFragment.newInstance();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		/**
		 * The pager calls this when the primary page is set, so mCurrentFragment stays null until
		 * the first call and afterwards follows the shown tab.
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			if (getCurrentFragment() != object) {
				mCurrentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * Same structure as the content adapter, but for the header fragments. setSignUpPage casts its
	 * current fragment to the sign-up header.
	 */
	private class HeaderPagerAdapter extends FragmentPagerAdapter {

		private Fragment mCurrentFragment;

		public Fragment getCurrentFragment() {
			return mCurrentFragment;
		}

		public HeaderPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			if (position == 0) {
				fragment = NewSignUpHeaderFragment.newInstance();
			} else {
				fragment = NewLoginHeaderFragment.newInstance();
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			if (getCurrentFragment() != object) {
				mCurrentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}
	}

	/**
	 * Step 0 stores the email and step 1 the username, each then advancing to the next page. Step
	 * 2 stores the password and starts the sign-up. For example, an email entered at step 0 sets
	 * email and calls setSignUpPage(1). Any other step stores nothing, though a negative step
	 * still moves to page step + 1.
	 */
	@Override
	public void onNextSignUpStepClick(int step, String newValue) {
		switch (step) {
		case 0:
			email = newValue;
			break;
		case 1:
			username = newValue;
			break;
		case 2:
			password = newValue;
			showLoadingDialog(getString(R.string.sign_up_loading));

			attemptSignUp();
			break;
		default:
			break;
		}

		if (step < 2) {
			setSignUpPage(step + 1);
		}
	}

	/**
	 * Step 0 stores the username and moves to page 1. Step 1 stores the password, shows the
	 * loading dialog and starts the login, whose result arrives in onEvent(LoginResponseEvent).
	 */
	@Override
	public void onNextLoginStepClick(int step, String newValue) {
		switch (step) {
		case 0:
			usernameLogin = newValue;
			break;
		case 1:
			passwordLogin = newValue;

			showLoadingDialog(getString(R.string.login_loading));

			// The registration id comes from the login page showing at this moment, which
			// getLoginCurrentPage finds only while the login tab is active.
			LoginController.getInstance().loginWithoutSocialNetworks(
					usernameLogin, passwordLogin, getLoginCurrentPage().getRegId());

			break;
		default:
			break;
		}

		if (step < 2) {
			setLoginPage(step + 1);
		}
	}

	/**
	 * Does nothing on the login tab or before the content adapter has a current fragment. An
	 * offscreen limit of 2 keeps every page within two steps alive, which covers steps 0 to 2 from
	 * any step. The header page is moved together with the inner content pager so both show the
	 * same step.
	 */
	private void setSignUpPage(int pageNum) {
		if (isSignupActive) {
			NewSignUpFragment signUpFragment = (NewSignUpFragment) mContentPagerAdapter
					.getCurrentFragment();
			NewSignUpHeaderFragment headerFragment = (NewSignUpHeaderFragment) mHeaderPagerAdapter
					.getCurrentFragment();

			if (signUpFragment != null) {
				signUpFragment.getmViewPager().setOffscreenPageLimit(2);
				headerFragment.setCurrentPage(pageNum);
				signUpFragment.getmViewPager().setCurrentItem(pageNum);
			}
		}
	}

	/**
	 * Login has no step header, so only the content fragment's inner pager is moved; does nothing
	 * while the sign-up tab is active.
	 */
	private void setLoginPage(int pageNum) {
		if (!isSignupActive) {
			NewLoginFragment loginFragment = (NewLoginFragment) mContentPagerAdapter
					.getCurrentFragment();

			if (loginFragment != null) {
				loginFragment.getmViewPager().setCurrentItem(pageNum);
			}
		}
	}

	/**
	 * These four helpers return null, or page 0, unless the active tab matches. The content
	 * adapter's current fragment is cast to the sign-up or login type according to the flag.
	 */
	private NewSignUpPageFragment getSignUpCurrentPage() {
		if (mContentPagerAdapter.getCurrentFragment() != null
				&& isSignupActive) {
			return (NewSignUpPageFragment) ((NewSignUpFragment) mContentPagerAdapter
					.getCurrentFragment()).getCurrentPage();
		}
		return null;
	}

	private NewLoginPageFragment getLoginCurrentPage() {
		if (mContentPagerAdapter.getCurrentFragment() != null
				&& !isSignupActive) {
			return (NewLoginPageFragment) ((NewLoginFragment) mContentPagerAdapter
					.getCurrentFragment()).getCurrentPage();
		}
		return null;
	}

	/**
	 * Reports 0 when the tab is inactive or no fragment is current, which onBackPressed treats as
	 * the first page.
	 */
	private int getSignUpCurrentPageNumber() {
		if (mContentPagerAdapter.getCurrentFragment() != null
				&& isSignupActive) {
			return ((NewSignUpFragment) mContentPagerAdapter
					.getCurrentFragment()).getCurrentPageNumber();
		}
		return 0;
	}

	private int getLoginCurrentPageNumber() {
		if (mContentPagerAdapter.getCurrentFragment() != null
				&& !isSignupActive) {
			return ((NewLoginFragment) mContentPagerAdapter
					.getCurrentFragment()).getCurrentPageNumber();
		}
		return 0;
	}

	/**
	 * Back moves the active tab's inner pager one page back, and the activity closes only from
	 * page 0. For example, on sign-up step 2, back moves to step 1, then step 0, and a third press
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (isSignupActive) {
			int pageNum = getSignUpCurrentPageNumber();
			if (pageNum != 0) {
				setSignUpPage(pageNum - 1);
			} else {
				super.onBackPressed();
			}
		} else {
			int pageNum = getLoginCurrentPageNumber();
			if (pageNum != 0) {
				setLoginPage(pageNum - 1);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Picks one sign-up call from the intent extras, checked in the order Facebook, Twitter,
	 * Weibo, then plain email. A missing or empty token counts as absent, so only the first
	 * non-empty one is used. The full name is the entered username unless a previous Facebook user
	 * supplies one. The results come back through the onEvent methods.
	 */
	public void attemptSignUp() {

		FlurryAgent.logEvent("Email sign up button tapped");
		String fullname = username;
		if (user != null) {
			fullname = user.getFullName();
		}

		showLoadingDialog(getString(R.string.sign_up_loading));

		FlurryAgent.logEvent("Email sign up success");

		String facebookToken = getIntent().getStringExtra(EXTRA_FACEBOOK_TOKEN);

		String twitterToken = getIntent().getStringExtra(EXTRA_TWITTER_TOKEN);

		String weiboToken = getIntent().getStringExtra(EXTRA_WEIBO_TOKEN);

		if (!TextUtils.isEmpty(facebookToken)) {

			SignUpController.getInstance(this).signUpWithFacebookToken(
					username, password, fullname,
					email, facebookToken);
		}

		else if (!TextUtils.isEmpty(twitterToken)) {

			// The secret is read only in this branch and is passed on as null if its extra is
			// missing.
			String twitterTokenSecret = getIntent().getStringExtra(
					EXTRA_TWITTER_TOKEN_SECRET);

			SignUpController.getInstance(this).signUpWithTwitterToken(
					username, password, fullname,
					email, twitterToken, twitterTokenSecret);
		}

		else if (!TextUtils.isEmpty(weiboToken)) {

			SignUpController.getInstance(this).signUpWithWeiboToken(
					username, password, fullname,
					email, weiboToken);
		}

		else {
			// The user wants to sign up without any social network.
			SignUpController.getInstance(this).signUpWithoutSocialNetworks(
					username, password, fullname,
					email);
		}
	}

	public User getPreviousSignUpUser() {
		return user;
	}

	public boolean isComingFromFacebookLogin() {
		return isComingFromFacebookLogin;
	}

	// Generic callback called when the server calls are completed
	@Override
	public void onEvent(ApiResponseEvent apiEvent) {
		dismissLoadingDialog();
	}

	/**
	 * A successful login records analytics for its network and opens the main screen. When the
	 * user does not exist, the token still held is used to create an account, and the loading
	 * dialog stays up while that request runs. An invalid session or any other failure shows an
	 * error and hides the dialog.
	 */
	public void onEvent(LoginWithSocialNetworksResponseEvent responseEvent) {
		boolean dismissDialog = true;
		if (responseEvent.isLoginOk()) {

			if (responseEvent.getSocialNetwork() == SocialNetwork.FACEBOOK) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Facebook login", "");
				AdWordsConversionReporter.reportWithConversionId(
						getApplicationContext(), "956857177",
						"FNaRCLGx21sQ2fahyAM", "0.00", true);
				Leanplum.track("Facebook Login");

				FlurryAgent.logEvent("Facebook log in");

				// Update the flag in the Session. Flag: is this user come into
				// the app using facebook login? true | false.
				UserSession.getInstance().saveLoginComingFromFB(true);
			}

			else if (responseEvent.getSocialNetwork() == SocialNetwork.TWITTER) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Twitter login", "");
				AdWordsConversionReporter.reportWithConversionId(
						getApplicationContext(), "956857177",
						"mdAgCNG221sQ2fahyAM", "0.00", true);
				Leanplum.track("Twitter Login");

				FlurryAgent.logEvent("Twitter log in success");
			}

			else if (responseEvent.getSocialNetwork() == SocialNetwork.WEIBO) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Weibo login", "");
				Leanplum.track("Weibo Login");
			}

			goToMainActivity();
		} else {
			if (responseEvent.isUserDoesntExist()) {
				// In this case, if the user doesn't exist we still have the
				// token, so we can
				// sign up with the same token now to make a new user.

				if (responseEvent.getSocialNetwork() == SocialNetwork.FACEBOOK) {
					// The Facebook and Twitter tokens are read from the current sign-up page's
					// managers, so these branches need the sign-up tab to be active with a page
					// current.
					if (getSignUpCurrentPage().facebookManager
							.isSessionValid()) {
						dismissDialog = false;
						String facebookToken = getSignUpCurrentPage().facebookManager
								.getFacebookToken();

						SignUpController.getInstance(this)
								.signUpWithFacebookTokenOnly(facebookToken);
					} else {
						showErrorMessage(getString(R.string.logging_facebook_error));
						FlurryAgent
								.logEvent("Facebook registration error");
					}
				}

				else if (responseEvent.getSocialNetwork() == SocialNetwork.TWITTER) {
					if (getSignUpCurrentPage().twitterManager.isSessionValid()) {
						dismissDialog = false;
						String twitterToken = getSignUpCurrentPage().twitterManager
								.getAuthToken();
						String twitterTokenSecret = getSignUpCurrentPage().twitterManager
								.getAuthTokenSecret();

						SignUpController.getInstance(this)
								.signUpWithTwitterTokenOnly(twitterToken,
										twitterTokenSecret);
					} else {
						showErrorMessage(getString(R.string.logging_twitter_error));
					}
				}

				else if (responseEvent.getSocialNetwork() == SocialNetwork.WEIBO) {
					// The Weibo token is taken from the shared WeiboManager with no session check.
					dismissDialog = false;
					String weiboToken = WeiboManager.getInstance()
							.getWeiboToken();

					SignUpController.getInstance(this)
							.signUpWithWeiboTokenOnly(weiboToken);
				}
			} else {
				showGenericErrorMessage();
			}
		}

		// show() is called again when a follow-up sign-up request was started, so the spinner
		// stays up until that response arrives.
		if (dismissDialog) {
			dismissLoadingDialog();
		} else {
			getLoadingDialog().show();
		}
	}

	/**
	 * The dialog is hidden first in every case. Success records analytics and opens the main
	 * screen. An invalid token shows the network's error, and for Facebook or Twitter clears that
	 * network's stored session; Weibo shows its message and returns early. Missing required fields
	 * or server-side validation errors relaunch this screen with the token and this response, so
	 * the steps can collect what is missing. Any other failure shows a generic error.
	 */
	public void onEvent(
			SignUpWithSocialNetworksResponseEvent responseEvent) {

		dismissLoadingDialog();

		if (responseEvent.isSignUpOk()) {

			if (responseEvent.getSocialNetwork() == SocialNetwork.FACEBOOK) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Facebook registration", "");
				AdWordsConversionReporter.reportWithConversionId(
						getApplicationContext(), "956857177",
						"ChXqCLDu0lsQ2fahyAM", "0.00", true);
				Leanplum.track("Facebook Sign Up");

				// Update the flag in the Session. Flag: is this user come into
				// the app using facebook login? true | false.
				UserSession.getInstance().saveLoginComingFromFB(true);

				FlurryAgent.logEvent("Facebook log in");
			}

			else if (responseEvent.getSocialNetwork() == SocialNetwork.TWITTER) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Twitter registration", "");
				AdWordsConversionReporter.reportWithConversionId(
						getApplicationContext(), "956857177",
						"4BY7CJPl0lsQ2fahyAM", "0.00", true);
				Leanplum.track("Twitter Sign Up");

				FlurryAgent.logEvent("Twitter log in success");
			}

			else if (responseEvent.getSocialNetwork() == SocialNetwork.WEIBO) {
				AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
						"Weibo registration", "");
				Leanplum.track("Weibo Sign Up");
			}

			goToMainActivity();
		}

		else {

			if (responseEvent.isInvalidToken()) {
				String invalidMessage = "";

				if (responseEvent.getSocialNetwork() == SocialNetwork.FACEBOOK) {
					invalidMessage = getString(R.string.logging_facebook_error);

					getSignUpCurrentPage().facebookManager.closeAndClearFacebookSession();

					FlurryAgent.logEvent("Facebook registration error");

				} else if (responseEvent.getSocialNetwork() == SocialNetwork.TWITTER) {
					invalidMessage = getString(R.string.logging_twitter_error);

					getSignUpCurrentPage().twitterManager
							.closeAndClearTokenInformation();
				} else if (responseEvent.getSocialNetwork() == SocialNetwork.WEIBO) {
					invalidMessage = getString(R.string.logging_weibo_error);

					if (!TextUtils.isEmpty(invalidMessage)) {
						showErrorMessage(invalidMessage);
					}

					return;
				}

				if (!TextUtils.isEmpty(invalidMessage)) {
					showErrorMessage(invalidMessage);
				}

			}

			else {

				if (responseEvent.isRequiredParameters()
						|| responseEvent.isServerSideValidations()) {

					if (responseEvent.getSocialNetwork() == SocialNetwork.FACEBOOK) {

						// Relaunches only when the current sign-up page reports instance number 0;
						// otherwise the screen stays as it is and no message is shown.
						if (getSignUpCurrentPage().getNumInstance() == 0) {
							String facebookToken = getSignUpCurrentPage().facebookManager
									.getFacebookToken();

							goToSignUpAfterFacebookLogin(facebookToken,
									responseEvent);
						}

					}

					else if (responseEvent.getSocialNetwork() == SocialNetwork.TWITTER) {

						// Get the token and secret.
						String twitterToken = getSignUpCurrentPage().twitterManager
								.getAuthToken();
						String twitterTokenSecret = getSignUpCurrentPage().twitterManager
								.getAuthTokenSecret();

						goToSignUpAfterTwitterLogin(twitterToken,
								twitterTokenSecret, responseEvent);
					}

					else if (responseEvent.getSocialNetwork() == SocialNetwork.WEIBO) {

						final String weiboToken = WeiboManager.getInstance()
								.getWeiboToken();

						String weiboUId = WeiboManager.getInstance()
								.getWeiboUId();

						// Weibo does not relaunch straight from this response. The user's name and
						// screen name are first fetched from the Weibo API, and the relaunch still
						// happens if that call fails, just without them.
						RestAdapter restAdapter = new RestAdapter.Builder()
								.setEndpoint("https://api.weibo.com").build();

						WeiboInterface service = restAdapter
								.create(WeiboInterface.class);

						service.getuserInfo(weiboUId, weiboToken,
								new Callback<WeiboUserResponse>() {
									@Override
									public void success(
											WeiboUserResponse weiboUserResponse,
											Response response) {

										goToSignUpAfterWeiboLogin(weiboToken,
												weiboUserResponse.getName(),
												weiboUserResponse.getScreenName());
									}

									@Override
									public void failure(RetrofitError retrofitError) {
										// Passing nulls leaves both name extras out of the
										// relaunch intent.
										goToSignUpAfterWeiboLogin(weiboToken,
												null, null);
									}
								});
					}
				}

				else {

					// other generic error
					showGenericErrorMessage();
				}
			}
		}
	}

	private void goToSignUpAfterFacebookLogin(String facebookToken,
			SignUpWithSocialNetworksResponseEvent previousServerResponse) {


		// As on the Twitter and Weibo paths, the screen is relaunched with the token, so that the
		// steps fill in what the server asked for and attemptSignUp links the account to Facebook.
		startActivity(getCallingIntentAfterFacebookLogin(NewGenesisActivity.this,
				facebookToken, previousServerResponse));

		// Finishes this instance after starting the relaunch; the intent's new-task and clear-task
		// flags already replace the task.
		finish();
	}

	private void goToSignUpAfterTwitterLogin(String twitterToken,
			String twitterTokenSecret,
			SignUpWithSocialNetworksResponseEvent previousServerResponse) {

		FlurryAgent
				.logEvent("Twitter enter your email screen viewed");

		startActivity(getCallingIntentAfterTwitterLogin(NewGenesisActivity.this,
				twitterToken, twitterTokenSecret, previousServerResponse));

		// Same relaunch-and-finish order as the Facebook path, with the token secret carried as
		// its own extra.
		finish();
	}

	/**
	 * Handles the plain email sign-up result. Success is tracked and opens the main screen as a
	 * new task. Wrong parameters show the server's message as a toast. Other failures only hide
	 * the dialog.
	 */
	public void onEvent(SignUpResponseEvent responseEvent) {
		dismissLoadingDialog();

		if (responseEvent.isSignUpOk()) {
			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
					"Registration", "");
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(), "956857177", "DUBjCKnm0lsQ2fahyAM",
					"0.00", true);
			Leanplum.track("Sign Up");
			startActivity(MainActivity
					.getCallingIntentNewTask(NewGenesisActivity.this));
		}

		else if (responseEvent.isWrongParameters()) {
			Toast.makeText(this, responseEvent.getErrorMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On failure, only invalid credentials get a message, shown on the login page if it is still
	 * current; other failures just hide the dialog.
	 */
	public void onEvent(LoginResponseEvent responseEvent) {
		dismissLoadingDialog();

		if (responseEvent.isLoginOk()) {

			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),
					"Login", "");
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(), "956857177", "Zda2CIL20lsQ2fahyAM",
					"0.00", true);
			Leanplum.track("Login");

			FlurryAgent.logEvent("Email log in success");

			startActivity(MainActivity
					.getCallingIntentNewTask(NewGenesisActivity.this));
		} else {

			if (responseEvent.isInvalidUserOrPassword()) {
				FlurryAgent.logEvent("Email log in email error");
				if (getLoginCurrentPage() != null) {
					getLoginCurrentPage().showErrorMsgById(R.string.login_invalid_username_or_password_error);
				}
			} 
		}
	}

	/**
	 * Unlike the Facebook and Twitter paths, this does not call finish, though the relaunch
	 * intent's flags still clear the task.
	 */
	private void goToSignUpAfterWeiboLogin(String weiboToken, String name,
			String username) {

		startActivity(getCallingIntentAfterWeiboLogin(NewGenesisActivity.this,
				weiboToken, name, username));
	}

	public void goToMainActivity() {
		// The user is already logged in, so we can go to the main screen of the
		// app.
		startActivity(MainActivity.getCallingIntentNewTask(NewGenesisActivity.this));
		// finish is called right after starting the main screen, so back from it does not return
		// here.
		finish();
	}

	/**
	 * A social button on the login tab switches to the sign-up tab and its first step, then hands
	 * the request to that page. Id 0 means Facebook and any other id means Twitter. If no sign-up
	 * page is current yet, the click is dropped.
	 */
	@Override
	public void onSocialNetworkLoginListenerClick(int socialNetworkId) {
		isSignupActive = true;
		switchMenuButtons();
		setSignUpPage(0);
		if (getSignUpCurrentPage() != null) {
			if (socialNetworkId == 0) {
				getSignUpCurrentPage().userWantsToLoginWithFacebook();
			} else {
				getSignUpCurrentPage().userWantsToLoginWithTwitter();
			}
		}
	}

	/**
	 * The relaunch helpers below build on this intent, so every relaunch also starts a new task
	 * and clears the old one.
	 */
	public static Intent getCallingIntent(Context appContext) {
		final Intent i = new Intent(appContext, NewGenesisActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return i;
	}

	// This intent identifies when a user gets into an error case during
	// Facebook sign-in.
	public static Intent getCallingIntentAfterFacebookLogin(
			Context appContext, String facebookToken,
			SignUpWithSocialNetworksResponseEvent previousServerResponse) {
		final Intent i = getCallingIntent(appContext);
		i.putExtra(EXTRA_FACEBOOK_TOKEN, facebookToken);
		i.putExtra(EXTRA_PREVIOUS_SIGNUP_RESPONSE, previousServerResponse);
		return i;
	}

	// This intent identifies when a user has entered Twitter and not signed in
	// but needs to continue sign-in.
	public static Intent getCallingIntentAfterTwitterLogin(
			Context appContext, String twitterToken, String twitterTokenSecret,
			SignUpWithSocialNetworksResponseEvent previousServerResponse) {
		final Intent i = getCallingIntent(appContext);
		i.putExtra(EXTRA_TWITTER_TOKEN, twitterToken);
		i.putExtra(EXTRA_TWITTER_TOKEN_SECRET, twitterTokenSecret);
		i.putExtra(EXTRA_PREVIOUS_SIGNUP_RESPONSE, previousServerResponse);
		return i;
	}

	// This intent identifies when a user has entered Weibo and not signed in
	// but needs to continue sign-in.
	public static Intent getCallingIntentAfterWeiboLogin(
			Context appContext, String weiboToken, String weiboName,
			String weiboUsername) {
		final Intent i = getCallingIntent(appContext);
		i.putExtra(EXTRA_WEIBO_TOKEN, weiboToken);

		// Null values are left out, so that getWeiboName() returns null and getWeiboUserName()
		// shows no toast on the relaunched screen.
		if (weiboName != null) {
			i.putExtra(EXTRA_WEIBO_NAME, weiboName);
		}

		if (weiboUsername != null) {
			i.putExtra(EXTRA_WEIBO_USERNAME, weiboUsername);
		}

		return i;
	}

	/**
	 * Second half of a check started by checkIsEmailTakenOnServer. A taken username returns to
	 * step 1 with user's username filled in and an error. A free one copies username and email
	 * from user, sets an empty password and calls attemptSignUp. Both branches read user, so it
	 * must be set before this is called.
	 */
	private void checkIsUsernameTakenOnServer(String usrname) {
		SignUpController.getInstance(this).checkUsernameIsTaken(
				usrname,
				new BaseController.ApiResponseCallback<SignUpResponse>() {
					@Override
					public void onSuccess(SignUpResponse signUpResponse) {
						if (signUpResponse.isTaken()) {
							setSignUpPage(1);
							getSignUpCurrentPage().setText(user.getUsername());
							getSignUpCurrentPage().showErrorMsgById(
									R.string.sign_up_username_taken_error);
							FlurryAgent.logEvent("Email username email taken");
							dismissGenericProgressBar();
						} else {
							username = user.getUsername();
							email = user.getEmail();
							password = "";
							
							attemptSignUp();
						}
					}

					@Override
					public void onError(RetrofitError retrofitError) {
						getSignUpCurrentPage().showErrorMsgById(R.string.generic_error);
						dismissGenericProgressBar();
					}
				});
	}

	/**
	 * Shows the progress bar and asks the server whether the email is taken. A taken email returns
	 * to step 0 with user's email and an error. A free one goes on to the username check. A failed
	 * request shows a generic error. Every path that stops here hides the progress bar.
	 */
	private void checkIsEmailTakenOnServer(String email) {
		showGenericProgressBar();
		SignUpController.getInstance(this).checkEmailIsTaken(
				email,
				new BaseController.ApiResponseCallback<SignUpResponse>() {
					@Override
					public void onSuccess(SignUpResponse signUpResponse) {
						if (signUpResponse.isTaken()) {
							setSignUpPage(0);
							getSignUpCurrentPage().setText(user.getEmail());
						
							getSignUpCurrentPage().showErrorMsgById(
									R.string.sign_up_email_taken_error);
							FlurryAgent.logEvent("Email sign up email taken");
							dismissGenericProgressBar();
						} else {
							checkIsUsernameTakenOnServer(user.getUsername());
						}
					}

					@Override
					public void onError(RetrofitError retrofitError) {
						getSignUpCurrentPage().showErrorMsgById(R.string.generic_error);
						dismissGenericProgressBar();
					}
				});
	}
}
