/*
 * Defines the sign-in flows a ConnectManager host drives: start resets provider state, login opens
 * the provider's UI, onActivityResult routes the returned Activity result, and detach receives an
 * activity whose progress dialog may need moving. The Google and Facebook strategies report the
 * outcome through the ResultCallback2 given to login, as true or as false with an error code. The
 * Google flow stores the picked account's email, ID token and server auth code in the "GoogleAlt"
 * preference store. It tries the ID token first and falls back to a code exchange. The Facebook
 * flow sends the SDK's access token to the server.
 */
package com.fenlerel.connect.client.connect;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenlerel.connect.client.ClientResources;
import com.fenlerel.connect.client.call.ApiCall;
import com.fenlerel.connect.client.call.ApiProxy;
import com.fenlerel.connect.client.call.ErrorListener;
import com.fenlerel.connect.client.call.Result2;
import com.fenlerel.connect.client.call.ResultCallback2;
import account.settings.dialogs.SignInDialog;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ProgressDialogHelper;
import com.fenlerel.connect.client.utils.ProgressUtils;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.io.ApiErrorCode;
import app.core2.BaseApplication;
import com.fenlerel.prefs.PreferenceStore;
import com.fenlerel.googlesignin.GoogleSignInActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import connect.login.ConnectManager;

public abstract class LoginStrategy {
	final ConnectManager host;
	/**
	 * The shared progress dialog; null means none is showing. It is only created and cleared
	 * inside runnables posted to the UI thread.
	 */
	ProgressDialogHelper loginDialog;

	public LoginStrategy(ConnectManager host) {
		this.host = host;
	}

	public abstract void start();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void detach(Activity activity);
	public abstract void login(ResultCallback2<Boolean> resultCallback);

	/**
	 * Does nothing when the host has no activity. The null check inside the runnable stops
	 * repeated calls from stacking dialogs.
	 */
	protected final void showLoginDialog() {
		final Activity activity = host.getActivity();

		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					if (loginDialog == null) {
						loginDialog = ProgressUtils.createDialog(activity);
						loginDialog.show();
					}
				}
			});
		}
	}

	/**
	 * Takes the activity explicitly rather than reading the host, so detach can close a dialog on
	 * the activity it is given.
	 */
	protected final void hideLoginDialog(Activity activity) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (loginDialog != null) {
						loginDialog.hide();
						loginDialog = null;
					}
				}
			});
		}
	}

	/**
	 * Runs Google sign-in through GoogleSignInActivity and matches results to the pending request
	 * by request code.
	 */
	private static final class GoogleLogin extends LoginStrategy {
		/**
		 * Static, so requests survive across strategy instances. Each request is stored under both
		 * of its request codes.
		 */
		private static final Map<Integer, PendingGoogleRequest> pendingRequests = new HashMap<>();

		public GoogleLogin(ConnectManager host) {
			super(host);
		}

		@Override
		public final void start() {
			// Clearing the saved name makes the next login pass a null "accountName" extra to the
			// picker.
			PreferenceStore.of("GoogleAlt").edit().putString("account_name", null).apply();
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Hides the dialog for every result, including request codes this strategy did not
			// issue.
			hideLoginDialog(host.getActivity());

			PendingGoogleRequest request = pendingRequests.get(requestCode);
			if (request != null) {
				ConnectLog.log("onActivityResult", requestCode, resultCode, data);

				// A cancel clears the saved account so the picker does not preselect it next time,
				// and reports false with clientError.
				if (resultCode == Activity.RESULT_CANCELED) {
					ConnectLog.log("will clear saved account name");
					PreferenceStore.of("GoogleAlt").edit().putString("account_name", null).apply();

					request.callback.onResult(new Result2<>(false, ApiErrorCode.clientError));
				}
				else if (resultCode == Activity.RESULT_OK) {
					// Saves all three account values before connecting, because the fallback path
					// later reads the server auth code back from preferences.
					if (requestCode == request.pickerRequestCode) {
						GoogleSignInAccount googleSignInAccount = data.getParcelableExtra("account");
						PreferenceStore.of("GoogleAlt").edit()
							.putString("account_name", googleSignInAccount.getEmail())
							.putString("id_token", googleSignInAccount.getIdToken())
							.putString("server_auth_code", googleSignInAccount.getServerAuthCode())
							.apply();

						request.connectWithSavedTokenAsync();
					}

					// Exchanges the returned auth token with the server; without one, the result
					// is only logged.
					if (requestCode == request.authRequestCode) {
						ConnectLog.log("response auth");
						if (data.getExtras() != null && data.getExtras().getString(AccountManager.KEY_AUTHTOKEN) != null) {
							String token = data.getExtras().getString(AccountManager.KEY_AUTHTOKEN);
							ConnectLog.log("authtoken");

							request.connectWithXchangeCode(token);
						}
						else {
							ConnectLog.log("no auth token in response");
						}
					}
				}
			}
		}

		@Override
		public final void detach(Activity activity) {
			// Hides the dialog tied to the given activity, then shows one on the host's current
			// activity. Both run on the main thread in that order, so the field is cleared before
			// the new dialog is created.
			if (loginDialog != null && loginDialog.context.equals(activity)) {
				hideLoginDialog(activity);
				showLoginDialog();
			}
		}

		@Override
		public final void login(final ResultCallback2<Boolean> loginCallback) {
			// Creating the request registers its two request codes before the activity check.
			final PendingGoogleRequest request = new PendingGoogleRequest(loginCallback);
			Activity activity = host.getActivity();
			if (activity != null) {
				Intent intent = new Intent(host.getActivity(), GoogleSignInActivity.class);
				intent.putExtra("accountName", PreferenceStore.of("GoogleAlt").getString("account_name", null));
				activity.startActivityForResult(intent, request.pickerRequestCode);
			}
		}

		/**
		 * Holds one login attempt: its two request codes, the caller's callback and the
		 * SignInDialog source token passed on to the host.
		 */
		private final class PendingGoogleRequest {
			int authRequestCode;
			int pickerRequestCode;
			ResultCallback2<Boolean> callback;
			private String savedToken;
			/**
			 * Volatile because connectWithSavedToken sets it on a background thread, while the
			 * error listener reads it.
			 */
			private volatile boolean triedIdToken;

			private PendingGoogleRequest(ResultCallback2<Boolean> loginCallback) {
				synchronized (pendingRequests) {
					callback = loginCallback;
					// Codes come from the map size under the lock. The first request gets 4321 and
					// 4322; the map then holds 2 entries, so the next gets 4323 and 4324.
					authRequestCode = 4321 + pendingRequests.size();
					pickerRequestCode = authRequestCode + 1;

					if (callback instanceof SignInDialog.SignInResultCallback) {
						savedToken = SignInDialog.getSource(((SignInDialog.SignInResultCallback)callback).signInDialog);
					}

					ConnectLog.log("requestCodeAuth", authRequestCode, "requestCodePicker", pickerRequestCode);
					pendingRequests.put(authRequestCode, this);
					pendingRequests.put(pickerRequestCode, this);
				}
			}

			final void connectWithSavedTokenAsync() {
				// Keeps the blocking host.connectById call off the thread that delivers Activity
				// results.
				AsyncTask.execute(new Runnable() {
					@Override
					public final void run() {
						connectWithSavedToken();
					}
				});
			}

			/**
			 * Exchanges a server auth code, which may be null. If the exchange fails with
			 * couldNotXchangeAccessTokenCode, it retries with the saved ID token unless that was
			 * already tried, in which case it reports a failure. Any other error code reports a
			 * result of true.
			 */
			final void connectWithXchangeCode(String code) {
				showLoginDialog();

				ErrorListener errorListener = new ErrorListener() {

					@Override
					public final void onError(ApiErrorCode code, boolean authenticated) {
						ConnectLog.log("connectByXchangeCode, errorCode:", code);

						hideLoginDialog(host.getActivity());

						// This flag ends the fallback loop. After an ID-token failure the code
						// exchange runs, and a second couldNotXchangeAccessTokenCode finds
						// triedIdToken set and reports false instead of retrying.
						if (code == ApiErrorCode.couldNotXchangeAccessTokenCode && !triedIdToken) {
							connectWithSavedTokenAsync();
						}
						else if (code == ApiErrorCode.couldNotXchangeAccessTokenCode) {
							callback.onResult(new Result2<>(false, code));
						}
						else {
							callback.onResult(new Result2<>(true));
						}
					}
				};

				try {
					ConnectLog.log("connectByXchangeCode", 3L);
					ApiProxy proxy = host.getApiProxy();
					proxy.api(Connect.class).connectByXchangeCode(3L, code);
					proxy.getCall().execute(host.new LoginListener("xchange", errorListener, savedToken));
				} catch (Throwable e) {
					ConnectLog.log("connectByXchangeCode failed", e);
				}
			}

			final void connectWithSavedToken() {
				showLoginDialog();
				// Set before connecting, so any exchange that follows this attempt will not retry
				// the ID token.
				triedIdToken = true;

				String idToken = PreferenceStore.of("GoogleAlt").getString("id_token", null);
				ConnectLog.log("saved id token: ", idToken != null);

				ConnectLog.log("will try to connect by id token");
				// Returns synchronously; the idToken may be null if none was saved.
				boolean ok = host.connectById(idToken, savedToken);
				ConnectLog.log("connectById:", ok);

				hideLoginDialog(host.getActivity());

				if (ok) {
					// Delivers the success callback on the main thread, since this method runs on
					// a background thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public final void run() {
							callback.onResult(new Result2<>(true));
						}
					});
				}
				else {
					// Falls back to the stored server auth code, which may be null.
					String serverCode = PreferenceStore.of("GoogleAlt").getString("server_auth_code", null);
					ConnectLog.log("saved server auth token: ", serverCode != null);
					connectWithXchangeCode(serverCode);
				}
			}
		}
	}

	private static final class FacebookLogin extends LoginStrategy {

		private CallbackManager callbackManager;
		/**
		 * Registered once with the LoginManager; each login swaps in the caller's callback.
		 */
		private FacebookResultCallback resultCallback;

		public FacebookLogin(ConnectManager host) {
			super(host);
			try {
				// Failures here are only logged, leaving the fields unset.
				FacebookSdk.sdkInitialize(ConnectManager.getAppContext());
				callbackManager = CallbackManager.Factory.create();
				resultCallback = new FacebookResultCallback();
				LoginManager loginManager = LoginManager.getInstance();
				if (loginManager != null) {
					loginManager.registerCallback(callbackManager, resultCallback);
				}
			} catch (Throwable e) {
				Log.e("WipConnect", "Facebook init: " + e);
			}
		}

		@Override
		public final void start() {
			LoginManager.getInstance().logOut();
		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The SDK only delivers results to resultCallback through this CallbackManager, so
			// results must be forwarded here.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public final void detach(Activity activity) {

		}

		@Override
		public final void login(ResultCallback2<Boolean> callback) {
			resultCallback.setCallback(callback);
			LoginManager.getInstance().logInWithReadPermissions(host.getActivity(), Arrays.asList("public_profile", "user_friends", "email"));
		}

		final class FacebookResultCallback implements FacebookCallback {

			ResultCallback2<Boolean> callback;
			private String savedToken;

			/**
			 * Also refreshes the SignInDialog source token; a null or other callback clears it.
			 */
			public final void setCallback(ResultCallback2<Boolean> callback) {
				this.callback = callback;

				if (callback instanceof SignInDialog.SignInResultCallback) {
					savedToken = SignInDialog.getSource(((SignInDialog.SignInResultCallback)callback).signInDialog);
				}
				else {
					savedToken = null;
				}
			}

			@Override
			public final void onCancel() {
				if (callback != null) {
					callback.onResult(new Result2<Boolean>(false));

					// Clearing the callback makes any later SDK callbacks for this attempt do
					// nothing.
					setCallback(null);
				}
			}

			@Override
			public final void onError(FacebookException error) {
				if (callback != null) {
					callback.onResult(new Result2<Boolean>(false));

					setCallback(null);
				}
			}

			@Override
			public final void onSuccess(Object result) {
				if (callback != null) {

					ErrorListener cb = new ErrorListener() {
						@Override
						public final void onError(ApiErrorCode code, boolean authenticated) {
							// Without an email the login counts as failed: the user sees a message
							// and the SDK session is logged out. Every other code reports true.
							if (code == ApiErrorCode.couldNotLoadEmail) {
								callback.onResult(new Result2<Boolean>(false, code));

								Toast.makeText(BaseApplication.get(), ClientResources.string.facebook_email_required_msg, Toast.LENGTH_LONG).show();

								LoginManager.getInstance().logOut();
							} else {
								callback.onResult(new Result2<>(true));
							}

							setCallback(null);
						}
					};

					String token = AccessToken.getCurrentAccessToken().getToken();

					try {
						ConnectLog.log("connectByToken", 2L);
						ApiProxy proxy = host.getApiProxy();
						proxy.api(Connect.class).connectByToken(2L, token);
						ApiCall call = proxy.getCall();
						ProgressUtils.wrap(host.getActivity(), call).execute(host.new LoginListener("xchange", cb, savedToken));
					} catch (Throwable e) {
						ConnectLog.log("connectByXchangeCode failed", e);
					}
				}
			}
		}
	}

	/**
	 * Every method is empty, so its login never invokes the callback.
	 */
	private static final class NoOpLogin extends LoginStrategy {

		public NoOpLogin(ConnectManager host) {
			super(host);
		}

		@Override
		public final void start() {

		}

		@Override
		public final void onActivityResult(int requestCode, int resultCode, Intent data) {

		}

		@Override
		public final void detach(Activity activity) {

		}

		@Override
		public final void login(ResultCallback2<Boolean> callback) {

		}
	}
}
