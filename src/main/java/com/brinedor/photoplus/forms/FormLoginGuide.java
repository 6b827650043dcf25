/*
 * Drives a sign-in screen that lets the user authenticate with Facebook, Twitter or Google, or
 * move on to e-mail login or registration. Each third-party flow stores its provider in mAuthType,
 * gets a provider token through that platform's SDK, turns it into a Firebase credential and
 * passes it to auth(). Provider results come back through onActivityResult, which routes them by
 * request code to Google, or else to whichever of twitterButton and facebookCallManager is still
 * set. A successful Firebase sign-in is reported by the auth-state listener registered in
 * onCreate, while auth() reports failures, including an e-mail collision that onMessage can answer
 * by retrying with another provider.
 */
package com.brinedor.photoplus.forms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.brinedor.photoplus.ActController;
import com.brinedor.photoplus.Form;
import com.brinedor.photoplus.R;
import com.brinedor.photoplus.RP;
import com.brinedor.photoplus.YMApplication;
import com.brinedor.photoplus.common.Event;
import com.brinedor.photoplus.common.FBEvent;
import com.brinedor.photoplus.common.NLog;
import com.brinedor.photoplus.model.MUser;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import android.support.v7.app.AlertDialog;

public class FormLoginGuide extends Form {


	/**
	 * Provider codes; the one held in mAuthType is copied into MUser.type when the sign-in
	 * succeeds.
	 */
	final int AUTH_TYPE_FACEBOOK = 0, AUTH_TYPE_TWITTER = 1, AUTH_TYPE_GOOGLE = 2,AUTH_TYPE_EMAIL = 3;

	TextView facebook, twitter, google, form_log_in_guide_txt, text_email;

	View view;

	/**
	 * True once onValue receives "0"; it selects the registration texts in initView, enables
	 * event() and makes the listener send olduser as 0.
	 */
	boolean newUser=false;

	/**
	 * Holds the pending Twitter flow so onActivityResult can forward its result; null when no
	 * Twitter flow is waiting.
	 */
	TwitterLoginButton twitterButton;

	/**
	 * Set only while a Facebook login is pending; onActivityResult forwards results to it only
	 * when no Twitter flow is pending.
	 */
	CallbackManager facebookCallManager;
	
	private FirebaseAuth mAuth;
	private FirebaseAuth.AuthStateListener mAuthListener;
	/**
	 * Set at the start of each flow and read by the auth listener; AUTH_TYPE_EMAIL makes the
	 * listener ignore a signed-in user.
	 */
	private int mAuthType;
	/**
	 * Filled only by the Google and Facebook paths, then sent with the success result and with the
	 * collision message.
	 */
	String  auth_email;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAuth = FirebaseAuth.getInstance();

		RP.FB.logout(ActController.instance);

		// Fires whenever the Firebase auth state changes. A user signed in through a third party is
		// reported as a third-party login success with mAuthType and auth_email; an e-mail sign-in
		// or registration is left to its own flow.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
				FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null && mAuthType != AUTH_TYPE_EMAIL) {

					// User is signed in

                    NLog.i("onAuthStateChanged:signed_in:" + user.getUid());

					// Built from the Firebase uid plus the type and e-mail kept by the flow that
					// just finished; a new user gets olduser 0, anyone else 1.
					MUser mUser = new MUser();
					mUser.email = auth_email;
					mUser.Uid = user.getUid();
					mUser.type = mAuthType;
					mUser.olduser = !newUser ? 1 : 0;
					sendMessage(Event.REQ_WAITTING_HIDE);
					sendMessage(Event.REQ_LOGIN_THIRD_SUCCESS, mUser);
				} else {
					// User is signed out
					NLog.i("onAuthStateChanged:signed_out");
				}
			}
		};
		// The listener stays registered until onDestroy removes it.
		mAuth.addAuthStateListener( mAuthListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across calls, so the three provider views are looked up only
		// once, while findview and initView run every time so the texts follow the current
		// newUser.
		if (view == null) {
			view = inflater.inflate(R.layout.form_log_in_guide, null);

			facebook = (TextView) ViewIndect(view, R.id.text_log_in_guide_facebook);
			twitter = (TextView) ViewIndect(view, R.id.text_log_in_guide_twitter);
			google = (TextView) ViewIndect(view, R.id.text_log_in_guide_google);
		}

		findview();

		initView();

		checkPlayServices();

		return view;
	}

	/**
	 * Returns true only when Google Play services report success; for a resolvable error it also
	 * shows the platform's fix-up dialog with request code 9000, and any exception counts as
	 * unavailable.
	 */
	private boolean checkPlayServices() {
		try {
			ActController act = ActController.instance;
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(act);
			// 0 means Play services are available
			if (result != 0) {
				NLog.i("checkPlayServices error");
				if (googleAPI.isUserResolvableError(result)) {
					googleAPI.getErrorDialog(act, result, 9000).show();
				}
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean isScreen() {
		return true;
	}
	
	/**
	 * Analytics events are recorded only for new users; for an existing user the call does
	 * nothing.
	 */
	private void event(String name,String result) {
		if (newUser)
			FBEvent.addFbEvent(name,result);
	}


	@Override
	public void onClick(View v) {

		// Without Play services no option on this screen works, e-mail included.
		if(!checkPlayServices())
			return;
		// Clearing both pending handlers means onActivityResult forwards results only to the flow
		// this click starts; clickFacebook and onClickTwitter set their own handler again.
		facebookCallManager = null;
		twitterButton = null;

		int i = v.getId();
		if (i == R.id.form_log_in_frame_facebook) {
			try {
				sendMessage(Event.REQ_WAITTING_SHOW);
				clickFacebook();
			} catch (Exception e) {
				NLog.e(e);
				sendMessage(Event.REQ_WAITTING_HIDE);
				sendMessage(Event.REQ_TOAST, R.string.third_register_error);
				event("ER_reg_oauth", "facebook_fail");
				Crashlytics.logException(e);
			}

			// The registration-type event is logged even when starting the Facebook flow threw.
			event("ER_reg_type", "facebook");

		} else if (i == R.id.form_log_in_frame_twitter) {
			onClickTwitter();
			event("ER_reg_type", "twitter");
		} else if (i == R.id.form_log_in_frame_google) {
			onClickGoogle();
			event("ER_reg_type", "google");
		} else if (i == R.id.form_log_in_guide_email) {
			// Marking the e-mail type keeps the auth listener from reporting a third-party success
			// while the e-mail form signs the user in.
			mAuthType = AUTH_TYPE_EMAIL;
			if (newUser) {
				// Both branches switch to FORM_ONLY before opening the e-mail form; only the
				// message differs, registration for a new user and login otherwise.
				setFormtype(Form.FormType.FORM_ONLY);
				sendMessage(Event.FORM_LOGIN_REGISTER_BY_EMAIL);
			} else {
				setFormtype(Form.FormType.FORM_ONLY);
				sendMessage(Event.FORM_LOGIN_BY_EMAIL);
			}
			event("ER_reg_type", "email");

		}

	}

	/**
	 * The method event for Google is logged for new and existing users alike, unlike event().
	 */
	private void onClickGoogle() {
		mAuthType = AUTH_TYPE_GOOGLE;
		if (newUser)
			FBEvent.addFbEvent("newUserRegisterMethod", "Google");
		else
			FBEvent.addFbEvent("oldUserRegisterMethod", "Google");
		googleAuth();
	}

	private void onClickTwitter() {
		mAuthType = AUTH_TYPE_TWITTER;

		// The button only runs its sign-in; callOnClick below starts the Twitter authorization,
		// whose result arrives through onActivityResult and then reaches the callback set here.
		twitterButton = new TwitterLoginButton(ActController.instance);

		sendMessage(Event.REQ_WAITTING_SHOW);

		twitterButton.setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				TwitterAuthToken authToken = result.data.getAuthToken();
				String token = authToken.token;
				String secret = authToken.secret;
				NLog.i("twitter auth success..");
				handleTwitterAuth(token, secret);
			}

			@Override
			public void failure(TwitterException exception) {
				sendMessage(Event.REQ_TOAST, R.string.third_register_error);
				sendMessage(Event.REQ_WAITTING_HIDE);
				event("ER_reg_oauth", "twitter_fail");
			}
		});
		twitterButton.callOnClick();
	}

	public void clickFacebook() {
		mAuthType = AUTH_TYPE_FACEBOOK;
		// A Twitter flow left pending (a retry after its collision) would take this result.
		twitterButton = null;

		// Initialization is tried once; if the SDK is still not ready, the spinner is hidden, an
		// error toast shows and no login starts.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(YMApplication.getInstance().getApplicationContext());
		}

		if (!FacebookSdk.isInitialized()) {
			sendMessage(Event.REQ_WAITTING_HIDE);
			sendMessage(Event.REQ_TOAST, R.string.third_register_error);
		} else {
			// A fresh CallbackManager for each attempt; LoginManager reports the outcome to the
			// callback once onActivityResult passes the result on.
			facebookCallManager = CallbackManager.Factory.create();

			LoginManager.getInstance().registerCallback(facebookCallManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					NLog.i("facebook auth success:%s", loginResult);
					handleFacebookAccessToken(loginResult.getAccessToken());
				}

				@Override
				public void onCancel() {
					NLog.i("facebook auth canceled");
					// A cancel drops the manager so later results are no longer forwarded, and
					// shows no error.
					facebookCallManager = null;
					sendMessage(Event.REQ_WAITTING_HIDE);
				}

				@Override
				public void onError(FacebookException error) {
					NLog.i("facebook auth error:%s", error);
					sendMessage(Event.REQ_TOAST, R.string.auth_facebook_error);
					sendMessage(Event.REQ_WAITTING_HIDE);
				}
			});

			// Asks for the public profile and e-mail read permissions; the address is read later
			// by the profile request in handleFacebookAccessToken.
			LoginManager.getInstance().logInWithReadPermissions(ActController.instance, Arrays.asList("public_profile", "email"));
		}
	}

	public void findview() {
		form_log_in_guide_txt = (TextView) view.findViewById(R.id.form_log_in_guide_txt);
		text_email = (TextView) view.findViewById(R.id.form_log_in_guide_email);
	}

	/**
	 * Picks registration or login wording from newUser for the heading, the e-mail option and the
	 * three provider labels.
	 */
	public void initView() {

		if (newUser) {
			form_log_in_guide_txt.setText(getContext().getResources().getText(R.string.form_login_guide_new_user_register));
			text_email.setText(getContext().getResources().getText(R.string.form_login_guide_new_login));
			facebook.setText(getContext().getString(R.string.form_login_guide_other_facebook));
			twitter.setText(getContext().getString(R.string.form_login_guide_other_twitter));
			google.setText(getContext().getString(R.string.form_login_guide_other_google));
		} else {
			form_log_in_guide_txt.setText(getContext().getResources().getText(R.string.form_login_guide_old_user_login));
			text_email.setText(getContext().getResources().getText(R.string.form_login_guide_old_signup));
			facebook.setText(getContext().getString(R.string.form_login_guide_other_facebook_old));
			twitter.setText(getContext().getString(R.string.form_login_guide_other_twitter_old));
			google.setText(getContext().getString(R.string.form_login_guide_other_google_old));
		}

	}

	@Override
	public void onValue(Object obj) {
		// Any value other than "0" or "1" leaves newUser as it was.
		if ("0".equals(obj)) {
			newUser = true;
		} else if ("1".equals(obj)) {
			newUser = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NLog.i("auth onActivityResult :%s requestCode:%d", data, requestCode);
		// Google results are recognised by their request code; every other code is taken as
		// belonging to a pending Twitter or Facebook flow.
		switch (requestCode) {
		case RP.ActivityResultKey.KEY_GOOGLE_AUTH:
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			// A null or unsuccessful result, a cancel included, hides the spinner and shows the
			// Google failure toast.
			if (result == null || !result.isSuccess()) {
				sendMessage(Event.REQ_WAITTING_HIDE);
				// sign in failed
				NLog.i("auth google fail");
				sendMessage(Event.REQ_TOAST, R.string.auth_google_fail);
				event("ER_reg_oauth", "google_fail");
			} else {
				// sign in success
				NLog.i("auth google success");
				handleAuthWithGoogle(result.getSignInAccount());
			}
			break;
		default:
			// Twitter is checked first, so when both handlers are set the result goes to Twitter.
			if (twitterButton != null) {
				try {
					// The spinner is shown again because a successful result goes on to the
					// Firebase sign-in.
					sendMessage(Event.REQ_WAITTING_SHOW);
					twitterButton.onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					event("ER_reg_oauth", "twitter_fail");
					sendMessage(Event.REQ_WAITTING_HIDE);
					sendMessage(Event.REQ_TOAST, R.string.third_register_error);
				}
			} else if (facebookCallManager != null) {
				try {
					// If the SDK is not initialized, the result is dropped without a message.
					if (FacebookSdk.isInitialized()) {
						facebookCallManager.onActivityResult(requestCode, resultCode, data);
					}
				} catch (Exception e) {
					event("ER_reg_oauth", "facebook_fail");
					sendMessage(Event.REQ_WAITTING_HIDE);
					sendMessage(Event.REQ_TOAST, R.string.third_register_error);
				}
			}

			break;
		}

	}

	/**
	 * Opens the Google sign-in screen; its result returns in onActivityResult under
	 * KEY_GOOGLE_AUTH. If starting it throws, only the spinner is hidden and no toast is shown.
	 */
	void googleAuth() {
		try {
			sendMessage(Event.REQ_WAITTING_SHOW);
			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(RP.Third.getGoogleApiClient(ActController.instance));
			startActivityForResult(signInIntent, RP.ActivityResultKey.KEY_GOOGLE_AUTH);
		} catch (Exception e) {
			sendMessage(Event.REQ_WAITTING_HIDE);
			Crashlytics.logException(e);
		}

	}

	@Override
	public void onDestroy() {
		// Removing the listener stops it reporting sign-ins to this form once it is destroyed.
		mAuth.removeAuthStateListener( mAuthListener);
		super.onDestroy();
	}
	private void handleAuthWithGoogle(GoogleSignInAccount account) {
		sendMessage(Event.REQ_WAITTING_SHOW);
		// The Google ID token alone makes the Firebase credential; the access token is passed as
		// null.
		AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
		auth_email = account.getEmail();
		NLog.i("google auth email:%s",account.getEmail());
		auth(credential);
		event("ER_reg_oauth", "google_success");
	}

	void handleTwitterAuth(String token, String secret) {
		sendMessage(Event.REQ_WAITTING_SHOW);
		AuthCredential credential = TwitterAuthProvider.getCredential(token, secret);
		auth(credential);
		event("ER_reg_oauth", "twitter_success");
	}

	/**
	 * Reads the user's e-mail with a Graph "me" request limited to id, name and email, then signs
	 * in to Firebase with the Facebook token.
	 */
	private void handleFacebookAccessToken(final AccessToken token) {
		sendMessage(Event.REQ_WAITTING_SHOW);
		GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				try {
					// The e-mail is taken only from an HTTP 200 answer; a missing field or
					// connection throws, is caught, and the sign-in goes ahead with the earlier
					// auth_email.
					if(response.getConnection().getResponseCode()==200){
						auth_email = object.getString("email");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The sign-in starts once the profile request is answered, so it reports the email.
				AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
				auth(credential);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
		// Logged as soon as the request is queued, before its answer or the Firebase result.
		event("ER_reg_oauth", "facebook_success");
	}
	/**
	 * Signs in to Firebase with the credential; success is only logged here because the auth
	 * listener reports it, while failures reach the user from this callback.
	 */
	private void auth(AuthCredential credential){
		mAuth.signInWithCredential(credential).addOnCompleteListener(ActController.instance, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(Task<AuthResult> task) {
				// The spinner is hidden first, whatever the outcome.
				sendMessage(Event.REQ_WAITTING_HIDE);
				if (!task.isSuccessful()) {
					if (task.getException() instanceof FirebaseAuthException) {
						FirebaseAuthException authException = (FirebaseAuthException) task.getException();
						// Either collision code means the address belongs to an account made
						// another way; REQ_ERROR_EMAIL carries auth_email, and the reply comes
						// back to onMessage as REP_ERROR_EMAIL_CONFIRM.
						if("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL".equals(authException.getErrorCode()) || "ERROR_EMAIL_ALREADY_IN_USE".equals(authException.getErrorCode())){
							sendMessage(Event.REQ_ERROR_EMAIL,auth_email);
						}else {
							sendMessage(Event.REQ_TOAST, R.string.third_register_error);
						}
					} else {
						sendMessage(Event.REQ_TOAST, R.string.third_register_error);
					}
					event("ER_reg_oauth_firebase", "fail");
				} else {
					event("ER_reg_oauth_firebase", "success");
				}
			}
		});
	}

	@Override
	public void onPush(boolean anim) {
		// Each push sets FORM_TOP; the e-mail option switches to FORM_ONLY before leaving.
		setFormtype(Form.FormType.FORM_TOP);
	}

	@Override
	public int getAnimExit() {
		return 0;
	}

	@Override
	public void onPop() {
		// Hides any spinner a flow left showing when this form is popped.
		sendMessage(Event.REQ_WAITTING_HIDE);
	}

	@Override
	public boolean onMessage(Event message, Object obj) {
		boolean handle = true;
		switch (message) {
		// obj is a list with the e-mail at index 0 and the existing account's provider at index 1;
		// a known provider gets a dialog whose positive button retries with it, an unknown one
		// only a toast.
		case REP_ERROR_EMAIL_CONFIRM:
			List<String> list = (List<String>) obj;
			final String email = list.get(0);
			final String type = list.get(1);
			String errorMessage = null;
			switch (type) {
			case "google":
				errorMessage = getContext().getString(R.string.olduser_login_google);
				break;
			case "facebook":
				errorMessage = getContext().getString(R.string.olduser_login_facebook);
				break;
			case "twitter":
				errorMessage = getContext().getString(R.string.olduser_login_twitter);
				break;
			case "email":
				errorMessage = getContext().getString(R.string.olduser_login_email);
				break;
			}
			if (errorMessage == null)
				sendMessage(Event.REQ_TOAST, R.string.email_in_use);
			else {
				new AlertDialog.Builder(getContext())
						.setMessage(errorMessage)
						.setPositiveButton(getContext().getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The e-mail case passes the address to the e-mail login, or an
								// empty string when it is null.
								if (type.equals("email")) {
									sendMessage(Event.FORM_LOGIN_BY_EMAIL,email == null ? "" : email);
								} else if (type.equals("google")) {
									onClickGoogle();
								} else if (type.equals("twitter")) {
									onClickTwitter();
								} else if (type.equals("facebook")) {
									clickFacebook();
								}
							}
						})
						.setNegativeButton(getContext().getString(R.string.dialog_nagetive), null)
						.create().show();
			}
			break;
		case REP_CONFIRM_THIRD_LOGIN:
			// Concatenation turns a null obj into "null", which matches no case, so nothing
			// starts; any other unknown text is ignored the same way.
			switch ("" + obj) {
			case "google":
				onClickGoogle();
				break;
			case "twitter":
				onClickTwitter();
				break;
			case "facebook":
				clickFacebook();
				break;
			}

			break;
		default:
			handle = false;
			break;
		}
		return handle;
	}


}
