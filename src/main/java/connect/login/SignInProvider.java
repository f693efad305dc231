/*
 * Sign-in providers driven by the ConnectManager host: a base class that shows and dismisses a
 * progress dialog on the host activity's UI thread, plus Google, Facebook, Apple, HuaweiSignIn and
 * no-op subclasses. GoogleSignIn2, AppleSignIn and HuaweiSignIn each track in-flight logins in a
 * static map that holds every PendingRequest under two request codes. An activity result or dialog
 * callback looks the request up, saves the server code in that provider's own preferences, and
 * finishes the login in a background task or through host.connectByXchangeCode. Facebook results
 * go through its SDK's CallbackManager instead. Callers call signIn, then forward onActivityResult
 * and onActivityStop from the host activity.
 */
package connect.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;
import com.fenlerel.googlesignin.GoogleSignInActivity;

import account.settings.dialogs.AppleSignInDialog;
import account.settings.dialogs.SignInDialog;
import app.connect.remote.Callback;
import app.connect.remote.ErrorCallback;
import app.connect.remote.RemoteApi;
import app.connect.remote.RemoteCall;
import app.connect.remote.Result;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.tasks.RunnableTask;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.connect.client.utils.ConnectLog;
import com.fenlerel.connect.client.utils.ProgressDialogHelper;
import prefs.sync.PrefsUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class SignInProvider {
    public final ConnectManager host;
    /**
     * Non-null only while a dialog is shown. It is created and cleared only inside runOnUiThread
     * blocks, so those changes happen on the UI thread.
     */
    public ProgressDialogHelper progressDialog;

    public SignInProvider(ConnectManager loginManager) {
        host = loginManager;
    }

    @Nullable
    public Activity getActivity() {
        return host.getLoginHost();
    }

    /**
     * Takes the activity as a parameter so onActivityStop can dismiss on the activity being
     * stopped. A null activity skips the dismissal and leaves the dialog reference set.
     */
    public void dismissProgress(final Activity activity) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Shows at most one dialog: the null check inside the UI-thread block makes repeated calls do
     * nothing while a dialog exists. With no host activity, nothing is shown.
     */
    public void showProgress() {
        final Activity activity = getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialogHelper(activity);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * The outcome reaches the callback through onActivityResult for GoogleSignIn2 and
     * HuaweiSignIn, through the SDK handler for Facebook, and through AppleAuthListener for Apple.
     */
    public abstract void signIn(Callback<Boolean> callback);

    public abstract void signOut();

    public abstract void onActivityStop(Activity activity);

    /**
     * GoogleSignIn2 and HuaweiSignIn ignore codes missing from their own maps, so the host can
     * forward every result to them.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Google login through GoogleSignInActivity. The picker result carries either a web
     * authorization code or a GoogleSignInAccount, which is saved to the GoogleAlt preferences
     * before SilentTokenLogin runs in the background.
     */
    public static class GoogleSignIn2 extends SignInProvider {

        /**
         * One in-flight login, registered in pendingRequests under both of its codes so a result
         * for either code finds it.
         */
        public class PendingRequest {
            // the provider that created this request
            public final GoogleSignIn2 owner = GoogleSignIn2.this;
            public int requestCode;
            public int pickerRequestCode;
            public Callback<Boolean> callback;
            public String userId;

            public PendingRequest(Callback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // Takes the first free pair of consecutive codes, moving up from the base in
                    // steps of two. For example, with 4321 and 4322 taken, the request gets 4323
                    // and 4324. The search and both puts run under the map's lock, so two
                    // constructors cannot claim the same pair.
                    int base = 4321;
                    while (pendingRequests.containsKey(base) || pendingRequests.containsKey(base + 1))
                        base += 2;
                    this.requestCode = base;
                    this.pickerRequestCode = base + 1;
                    // An account hint from the sign-in dialog's callback becomes userId, which is
                    // passed on to the server login. Any other callback leaves it null.
                    if (callback instanceof SignInDialog.SignInAccountCallback) {
                        this.userId = ((SignInDialog.SignInAccountCallback) callback).owner.accountHint;
                    } else {
                        this.userId = null;
                    }
                    ConnectLog.log("requestCodeAuth", requestCode, "requestCodePicker", pickerRequestCode);
                    pendingRequests.put(requestCode, this);
                    pendingRequests.put(pickerRequestCode, this);
                }
            }

            /**
             * Shows progress, then asks the host to log in with the code. The ErrorCallback runs
             * when the call ends and dismisses the dialog before reporting.
             */
            public final void connectByXchangeCode(String serverAuthCode, boolean isWebClient) {
                showProgress();
                host.connectByXchangeCode(3, serverAuthCode, isWebClient, new ErrorCallback() {
                    @Override
                    public void handleError(ApiException e, boolean serverInaccessible) {

                        // A null error code is what the branch below treats as success.
                        ApiErrorCode errorCode = Result.errorCodeOf(e);

                        ConnectLog.log("connectByXchangeCode, errorCode:", errorCode);
                        dismissProgress(getActivity());
                        if (errorCode != null) {
                            // On failure the stored credentials are cleared and both codes are
                            // freed before the callback receives false with the server's error
                            // code.
                            signOut();
                            ConnectLog.log("error getting xchange code", e);
                            pendingRequests.remove(requestCode);
                            pendingRequests.remove(pickerRequestCode);
                            callback.onResult(new Result<>(false, e.getApiErrorCode()));
                            Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
                        } else {
                            callback.onResult(new Result<>(true));
                        }
                    }
                }, userId);
            }
        }

        /**
         * Static, so requests from every GoogleSignIn2 instance share one code space, with each
         * request stored under two keys.
         */
        public static final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

        public GoogleSignIn2(ConnectManager host) {
            super(host);
        }

        /**
         * Every instance reads and writes the same GoogleAlt preferences file.
         */
        public static SharedPreferences getPrefs(GoogleSignIn2 googleSignIn) {
            return PrefsUtil.getPrefs("GoogleAlt");
        }

        @Override
        public void signIn(Callback<Boolean> callback) {
            PendingRequest request = new PendingRequest(callback);
            Activity activity = getActivity();
            if (activity == null)
                return;

            Intent intent = new Intent(getActivity(), GoogleSignInActivity.class);
            // Passes the last saved account name, which signOut and a cancelled result reset to
            // null.
            intent.putExtra("accountName", getPrefs(this).getString("account_name", null));
            // Started with pickerRequestCode, so the result comes back through the picker branch
            // of onActivityResult.
            activity.startActivityForResult(intent, request.pickerRequestCode);
        }

        @Override
        public void signOut() {
            // Only local preferences are cleared here. is_web goes back to false so the next
            // picker result sets it again.
            getPrefs(this).edit().putString("account_name", null).putString("id_token", null).putString("server_auth_code", null).putBoolean("is_web", false).apply();
        }

        @Override
        public void onActivityStop(Activity activity) {
            // If the dialog belongs to the activity being stopped, it is dismissed and shown again
            // on the current host activity.
            if (progressDialog != null && progressDialog.context.equals(activity)) {
                dismissProgress(activity);
                showProgress();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Dismissal happens before the lookup, so it occurs for every forwarded result,
            // including codes this provider never registered.
            dismissProgress(getActivity());
            PendingRequest request = pendingRequests.get(requestCode);
            if (request == null)
                return;

            ConnectLog.log("onActivityResult", requestCode, resultCode, data);
            // A cancelled picker forgets the saved account, so the next signIn starts with no
            // preset name, and reports false with clientError.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                ConnectLog.log("will clear saved account name");
                getPrefs(request.owner).edit().putString("account_name", null).apply();
                request.callback.onResult(new Result<>(false, ApiErrorCode.clientError));
            } else if (resultCode == Activity.RESULT_OK)
            {
                //picker response
                if (requestCode == request.pickerRequestCode) {
                    SharedPreferences.Editor pref = getPrefs(request.owner).edit();
                    String authorizationCode = data.getStringExtra("authorization_code");
                    // A non-null authorization_code means the web flow returned. is_web is set to
                    // true only on this path, and signOut resets it.
                    if (authorizationCode != null) {
                        pref.putString("server_auth_code", authorizationCode);
                        pref.putBoolean("is_web", true);
                        pref.apply();
                    } else {
                        // Otherwise the native account supplies the email, ID token and server
                        // auth code. A missing account returns without calling the request's
                        // callback.
                        GoogleSignInAccount account = data.getParcelableExtra("account");
                        if (account == null) {
                            ConnectLog.log("no account in onActivityResult!");
                            Debug.assertFailed("no account in onActivityResult!");
                            return;
                        }

                        getPrefs(request.owner).edit()
                                .putString("account_name", account.getEmail())
                                .putString("id_token", account.getIdToken())
                                .putString("server_auth_code", account.getServerAuthCode())
                                .apply();
                    }

                    // Reached after either path has saved its values with apply(), whose in-memory
                    // update is immediate.
                    new RunnableTask(new SilentTokenLogin(request)).executeOnExecutor(DialogUtils.threadPool);
                }

                //authentication response
                if (requestCode == request.requestCode) {
                    ConnectLog.log("response auth");
                    Bundle bundle = data.getExtras();
                    String token = null;
                    if (bundle != null && bundle.getString(AccountManager.KEY_AUTHTOKEN) != null) {
                        token = data.getExtras().getString(AccountManager.KEY_AUTHTOKEN);
                        ConnectLog.log("authtoken received");
                        request.connectByXchangeCode(token, false);
                    } else {
                        ConnectLog.log("no auth token in response");
                    }
                }
            }
        }
    }

    /**
     * Facebook login. signIn stores the caller's callback in one shared handler and asks
     * LoginManager for public_profile and email. onActivityResult hands results to the SDK's
     * CallbackManager, which invokes the handler.
     */
    public static class FacebookSignIn extends SignInProvider {

        public CallbackManager callbackManager;
        /**
         * There is one handler per provider, so a second signIn replaces the callback of a login
         * still in progress.
         */
        public FacebookCallbackHandler callback;

        public class FacebookCallbackHandler implements FacebookCallback<LoginResult> {
            public Callback<Boolean> callback;
            public String userId;

            /**
             * Also derives userId from the callback. Passing null clears both, which onCancel and
             * onError do so that later SDK events are dropped.
             */
            public void setCallback(Callback<Boolean> callback) {
                this.callback = callback;
                if (callback instanceof SignInDialog.SignInAccountCallback) {
                    this.userId = ((SignInDialog.SignInAccountCallback) callback).owner.accountHint;
                } else {
                    this.userId = null;
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // A null callback means no signIn is waiting, so the SDK result is dropped.
                if (callback != null) {
                    ConnectManager connectManager = host;
                    // The token comes from the SDK's current access token rather than from
                    // loginResult.
                    String token = AccessToken.getCurrentAccessToken().getToken();
                    FacebookEmailCallback emailCallback = new FacebookEmailCallback(this);
                    String accountHint = userId;
                    try {
                        ConnectLog.log("connectByToken", 2L);
                        RemoteApi api = connectManager.getAuthClient();
                        // Errors thrown while building or starting this call are logged and reported
                        // as false. The call's result goes to emailCallback, which wraps this handler.
                        RemoteCall call = api.newCall(api.createService(Connect.class).connectByToken(2L, token));
                        AccountManagerUtilsKt.withActivity(connectManager.getLoginHost(), call)
                                .execute(connectManager.new ConnectCallback("xchange", emailCallback, accountHint));
                    } catch (Throwable e) {
                        ConnectLog.log("connectByXchangeCode failed", e);
                        callback.onResult(new Result<>(false));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (callback == null)
                    return;

                this.callback.onResult(new Result<>(false));
                this.setCallback(null);
            }

            @Override
            public void onError(FacebookException error) {
                if (callback == null) {
                    return;
                }
                callback.onResult(new Result<>(false));
                this.setCallback(null);
            }
        }

        public FacebookSignIn(ConnectManager host) {
            super(host);
            // a failing Facebook SDK setup is only logged
            try {
                FacebookSdk.fullyInitialize();
                callbackManager = CallbackManager.Factory.create();

                callback = new FacebookCallbackHandler();
                LoginManager instance = LoginManager.getInstance();
                if (instance != null) {
                    instance.registerCallback(callbackManager, callback);
                }
            } catch (Throwable e) {
                Log.e("WipConnect", "Facebook init: " + e);
            }
        }

        @Override
        public void signIn(Callback<Boolean> callback) {
            // Must come before the login starts, because the handler drops any result while its
            // callback is null.
            this.callback.setCallback(callback);
            LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        }

        @Override
        public void signOut() {
            LoginManager.getInstance().logOut();
        }

        @Override
        public void onActivityStop(Activity activity) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every forwarded result is passed on. The SDK's CallbackManager decides whether it
            // belongs to a Facebook login and then calls the registered handler.
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Apple login runs in an AppleSignInDialog rather than a started activity, so onActivityResult
     * and onActivityStop do nothing here. AppleAuthListener receives the code and resolves the
     * request.
     */
    public static class AppleSignIn extends SignInProvider {


        public class PendingRequest {
            // the provider that created this request
            public final AppleSignIn owner = AppleSignIn.this;
            public int requestCode;
            public int pickerRequestCode;
            public Callback<Boolean> callback;
            public String userId;
            /**
             * Built from the connect server address. The same string is sent as redirect_uri and
             * handed to the dialog, so both refer to the same endpoint.
             */
            public String redirectUri = ConnectConfig.getConnectAddress() + "/apple-signin";
            public String scope = "name email";

            public PendingRequest(Callback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // Codes are derived from the current map size. With an empty map the pair is
                    // 5321 and 5322, and the map then holds two entries, so the next request gets
                    // 5323 and 5324.
                    this.requestCode = pendingRequests.size() + 5321;
                    this.pickerRequestCode = pendingRequests.size() + 5321 + 1;
                    if (callback instanceof SignInDialog.SignInAccountCallback) {
                        this.userId = ((SignInDialog.SignInAccountCallback) callback).owner.accountHint;
                    } else {
                        this.userId = null;
                    }
                    ConnectLog.log("requestCodeAuth", requestCode, "requestCodePicker", pickerRequestCode);
                    pendingRequests.put(requestCode, this);
                    pendingRequests.put(pickerRequestCode, this);
                }
            }

            /**
             * Frees both codes and reports false with the exception's error code.
             * AppleAuthListener calls it after signing out when no code arrived.
             */
            public static void fail(PendingRequest request, String message, ApiException e) {
                ConnectLog.log(message, e);
                pendingRequests.remove(request.requestCode);
                pendingRequests.remove(request.pickerRequestCode);
                request.callback.onResult(new Result<>(false, e.getApiErrorCode()));
            }
        }

        public static final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

        public AppleSignIn(ConnectManager host) {
            super(host);
        }


        public static SharedPreferences getPrefs(AppleSignIn appleSignIn) {
            return PrefsUtil.getPrefs("AppleAlt");
        }

        @Override
        public void signIn(Callback<Boolean> callback) {
            PendingRequest request = new PendingRequest(callback);
            String state = UUID.randomUUID().toString();
            // Asks Apple's authorize endpoint for an authorization code, delivered by form post to
            // redirectUri, with the request's scope and a fresh random state.
            String url = Uri.parse("https://appleid.apple.com/auth/authorize").buildUpon()
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("v", "1.1.6")
                    .appendQueryParameter("client_id", "com.fenlerel.officesuite.signin")
                    .appendQueryParameter("redirect_uri", request.redirectUri)
                    .appendQueryParameter("scope", request.scope)
                    .appendQueryParameter("state", state)
                    .appendQueryParameter("response_mode", "form_post")
                    .build()
                    .toString();
            // The listener is bound to this request, so its success or failure resolves exactly
            // this entry of pendingRequests.
            DialogUtils.showDialog(new AppleSignInDialog(getActivity(), url, request.redirectUri, new AppleAuthListener(request)));
        }

        @Override
        public void signOut() {
            // Clears only the stored code and user. The dialog's session is left untouched.
            getPrefs(this).edit().putString("server_auth_code", null).putString("server_user", null).apply();
        }

        @Override
        public void onActivityStop(Activity activity) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }
    }


    /**
     * Login through a class looked up by name at run time: each operation finds HuaweiLogin with
     * Class.forName and invokes one of its static methods. Any failure in that lookup or call is
     * only logged. The server auth code read from the result is saved to the HuaweiAlt
     * preferences, and ServerCodeLogin then runs in the background.
     */
    public static class HuaweiSignIn extends SignInProvider {

        public class PendingRequest {
            // the provider that created this request
            public final HuaweiSignIn owner = HuaweiSignIn.this;
            public int requestCode;
            public int pickerRequestCode;
            public Callback<Boolean> callback;
            public String userId;

            public PendingRequest(Callback<Boolean> callback) {
                synchronized (pendingRequests) {
                    this.callback = callback;
                    // The same free-pair search as GoogleSignIn2, starting at 6321.
                    int base = 6321;
                    while (pendingRequests.containsKey(base) || pendingRequests.containsKey(base + 1))
                        base += 2;
                    this.requestCode = base;
                    this.pickerRequestCode = base + 1;
                    if (callback instanceof SignInDialog.SignInAccountCallback) {
                        this.userId = ((SignInDialog.SignInAccountCallback) callback).owner.accountHint;
                    } else {
                        this.userId = null;
                    }
                    ConnectLog.log("requestCodeAuth", requestCode, "requestCodePicker", pickerRequestCode);
                    pendingRequests.put(requestCode, this);
                    pendingRequests.put(pickerRequestCode, this);
                }
            }

            /**
             * Frees both codes before reporting, so the next request can take the same pair.
             */
            public final void fail(String message, ApiException e) {
                ConnectLog.log(message, e);
                pendingRequests.remove(requestCode);
                pendingRequests.remove(pickerRequestCode);
                callback.onResult(new Result<>(false, e.getApiErrorCode()));
            }
        }

        public static final Map<Integer, PendingRequest> pendingRequests = new HashMap<>();

        public HuaweiSignIn(ConnectManager host) {
            super(host);
        }

        public static SharedPreferences getPrefs(HuaweiSignIn googleSignIn) {
            return PrefsUtil.getPrefs("HuaweiAlt");
        }

        @Override
        public void signIn(Callback<Boolean> callback) {
            PendingRequest request = new PendingRequest(callback);
            Activity activity = getActivity();
            if (activity == null)
                return;

            try {
                Class sdkClass = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                // startAuthFlow(Activity, int) is static, hence the null receiver. It receives
                // pickerRequestCode, so the result arrives in onActivityResult below.
                Method startAuthFlow = sdkClass.getMethod("startAuthFlow", Activity.class, int.class);
                startAuthFlow.invoke(null, activity, request.pickerRequestCode);
            } catch (Throwable e) {
                Debug.logException(e);
            }
        }

        @Override
        public void signOut() {
            // Local credentials are cleared even when no activity is available for the SDK logout.
            getPrefs(this).edit().putString("account_name", null).putString("id_token", null).putString("server_auth_code", null).putBoolean("is_web", false).apply();

            Activity activity = getActivity();
            if (activity == null)
                return;

            try {
                Class<?> sdkClass = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                Method setCredentials = sdkClass.getMethod("logout", Activity.class);
                setCredentials.invoke(null, activity);
            } catch (Throwable e) {
                Debug.logException(e);
            }
        }

        @Override
        public void onActivityStop(Activity activity) {
            if (progressDialog != null && progressDialog.context.equals(activity)) {
                dismissProgress(activity);
                showProgress();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            dismissProgress(getActivity());
            PendingRequest request = pendingRequests.get(requestCode);
            if (request == null)
                return;

            ConnectLog.log("onActivityResult", requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_CANCELED) {
                ConnectLog.log("will clear saved account name");
                getPrefs(request.owner).edit().putString("account_name", null).apply();
                request.callback.onResult(new Result<>(false, ApiErrorCode.clientError));
            } else if (resultCode == Activity.RESULT_OK) {
                String serverAuthCode = null;
                try {
                    Class<?> sdkClass = Class.forName("com.fenlerel.connect.client.login.HuaweiLogin");
                    Method getAuthCode = sdkClass.getMethod("getAuthCode", Intent.class);
                    // Any reflection failure leaves serverAuthCode null, which the check below
                    // treats the same as an empty code.
                    serverAuthCode = (String) getAuthCode.invoke(null, data);
                } catch (Throwable e) {
                    Debug.logException(e);
                }
                ConnectLog.log(AppHelpers.concatStrings("serverAuthCode:", TextUtils.isEmpty(serverAuthCode) ? "empty" : "received"));

                if (!TextUtils.isEmpty(serverAuthCode)) {
                    // Saved before ServerCodeLogin is started on the thread pool with the request.
                    getPrefs(request.owner).edit().putString("server_auth_code", serverAuthCode).apply();

                    new RunnableTask(new ServerCodeLogin(request)).executeOnExecutor(DialogUtils.threadPool);
                } else {
                    // An empty code signs out, frees the request with wipError and shows the
                    // login-failed toast, just as AppleAuthListener does.
                    request.owner.signOut();
                    request.fail("error getting serverAuthCode", new ApiException(ApiErrorCode.wipError, "serverAuthCode: sign in failed"));
                    Toast.makeText(BaseApplication.get(), R.string.login_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Provider whose every operation does nothing, so signIn never calls its callback.
     */
    public static class NullSignIn extends SignInProvider {

        public NullSignIn(ConnectManager host) {
            super(host);
        }

        @Override
        public void signIn(Callback<Boolean> callback) {

        }

        @Override
        public void signOut() {

        }

        @Override
        public void onActivityStop(Activity activity) {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }
    }
}
