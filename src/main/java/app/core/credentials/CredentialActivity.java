/*
 * Hosts the credential and sign-in flows on top of the login dialogs activity, keeping one
 * CredentialManager that is created in onCreate. The request methods store the caller's callback
 * on the manager and then start a Play services call. Results come back either through the
 * completion listeners or through onActivityResult, keyed by request codes 10000 to 10003. When
 * Google services are missing, each method falls back: credential requests open the hint dialog,
 * hint and save report failure, and account selection uses the web authorization flow.
 */
package app.core.credentials;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import account.settings.dialogs.CredentialHintDialog;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.login.AccountFeatures;
import app.login.LoginDialogsActivity;

public class CredentialActivity extends LoginDialogsActivity implements CredentialClient
{
	/**
	 * Intent extra read by selectAccount. When present, it preselects the named account for Google
	 * Sign-In or is passed to the web flow.
	 */
	public static final String EXTRA_ACCOUNT_NAME = "accountName";
	    /**
	     * Credential manager.
	     */
	    private CredentialManager _credentialManager;

	    /**
	     * Receives the result of a started activity.
	     * @param requestCode Request code associated with the {@code startActivityForResult} method.
	     * @param resultCode Result code.
	     * @param data If successful, contains obtained credential or hint.
	     */
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data)
	    {
	        // Dispatches on the request code used to launch the Play services UI. The codes come
	        // from requestHint (10000), selectAccount (10003) and the resolutions started by
	        // CredentialManager.handleResolutionFailure (10001, 10002).
	        final CredentialManager mgr = _credentialManager;

	        switch (requestCode)
	        {
	            // hint picker
	            case 10000:
	            {
	                // The hint picker returns its chosen Credential under the Play services extra
	                // key, and that Credential goes through the same path as a requested
	                // credential.
	                if (resultCode == Activity.RESULT_OK)
	                {
	                    mgr.notifyCredentialReceived((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
	                    break;
	                }

	                if (resultCode == Activity.RESULT_CANCELED)
	                {
	                    CredentialCallback callback = mgr.credentialCallback;
	                    if (callback != null)
	                    {
	                        callback.onHintCanceled();
	                    }
	                    break;
	                }

	                // Any result code other than OK or CANCELED is treated as a hint failure.
	                CredentialCallback callback = mgr.credentialCallback;
	                if (callback != null)
	                {
	                    callback.onHintFailed();
	                }
	                break;
	            }
	            // credential save
	            case 10001:
	            {
	                if (resultCode == Activity.RESULT_OK)
	                {
	                    CredentialCallback callback = mgr.credentialCallback;
	                    if (callback != null)
	                    {
	                        callback.onSaved();
	                    }
	                    break;
	                }

	                // Every non-OK result from the save resolution, including a user cancel, is
	                // reported as a save failure.
	                CredentialCallback callback = mgr.credentialCallback;
	                if (callback != null)
	                {
	                    callback.onSaveFailed();
	                }
	                break;
	            }
	            // credential request
	            case 10002:
	            {
	                if (resultCode == Activity.RESULT_OK)
	                {
	                    mgr.notifyCredentialReceived((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"));
	                    break;
	                }

	                // When the credential request resolution is not accepted, the code falls back
	                // to the manual hint dialog. Here the callback must be a CredentialHintDialog
	                // for the cast to succeed.
	                CredentialCallback callback = mgr.credentialCallback;
	                if (callback != null)
	                {
	                    ((CredentialHintDialog) callback).requestCredentialHint();
	                }
	                break;
	            }
	            // Google sign-in
	            case 10003:
	                if (resultCode == Activity.RESULT_OK)
	                {
	                    Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data);

	                    try
	                    {
	                        // Only a successful task with a non-null account reaches the callback.
	                        // Any other outcome leaves accountCallback set for the failure report
	                        // after the switch.
	                        if (signedInAccountFromIntent.isSuccessful())
	                        {
	                            GoogleSignInAccount account = signedInAccountFromIntent.getResult(ApiException.class);

	                            if (account != null)
	                            {
	                                AccountSelectionCallback callback = mgr.accountCallback;
	                                if (callback == null)
	                                {
	                                    // This break leaves the switch, not just the if, so
	                                    // control still reaches the failure notification below.
	                                    // With no callback stored, that notification does nothing.
	                                    break;
	                                }

	                                callback.onAccountSelected(account, mgr.activity);
	                                // Clearing here makes the failure notification after the
	                                // switch a no-op for a successful sign-in.
	                                mgr.accountCallback = null;
	                            }
	                        }
	                    }
	                    catch (ApiException e)
	                    {
	                        Log.w("CredentialManager", "signInResult:failed code=" + e.getStatusCode());
	                        // This reports the failure and clears the callback, so the
	                        // notification after the switch adds nothing.
	                        mgr.notifyAccountSelectionFailed(e.getMessage());
	                    }
	                }
	                break;
	            default:
	                break;
	        }

	        // Runs for every request code. Example: a sign-in cancelled with RESULT_CANCELED skips
	        // the block above, so the pending account callback receives
	        // onAccountSelectionFailed(null) here. After a hint or save result, any account
	        // callback still waiting is also failed and cleared.
	        mgr.notifyAccountSelectionFailed(null);

	        super.onActivityResult(requestCode, resultCode, data);
	    }

	    /**
	     * Initializes the activity.
	     * @param savedInstanceState Saved instance state.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        // The manager wraps this activity. Every request method reads _credentialManager, so
	        // none of them may run before onCreate.
	        _credentialManager = new CredentialManager(this);
	    }

	    /**
	     * Handles credential request.
	     * @param prompt User prompt.
	     * @param callback Callback to receive result.
	     * @return True if request initiated successfully.
	     */
	    @Override
	    public boolean requestCredential(int prompt, @Nullable CredentialCallback callback)
	    {
	        CredentialManager mgr = _credentialManager;

	        // Without Google services the method still returns true, and it only opens the hint
	        // dialog when a callback was given.
	        boolean available = AppHelpers.hasGoogleServices();
	        boolean result = true;

	        if (!available)
	        {
	            if (callback != null)
	            {
	                ((CredentialHintDialog) callback).requestCredentialHint();
	            }
	        }
	        else
	        {
	            // Stored before the request starts, so CredentialRequestListener and
	            // onActivityResult can find it.
	            mgr.credentialCallback = callback;

	            CredentialRequest request = new CredentialRequest.Builder().setPasswordLoginSupported(true)
	                    .setCredentialHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true)
	                    .setPrompt(prompt).build()).build();

	            try
	            {
	                CredentialsClient client = Credentials.getClient(mgr.activity);
	                // Disables automatic sign-in on this client before requesting, so a stored
	                // credential is not used for sign-in without the user's involvement.
	                client.disableAutoSignIn();
	                client.request(request).addOnCompleteListener(new CredentialRequestListener(mgr));
	            }
	            catch (Throwable e)
	            {
	                // Any throwable from building the client or starting the request makes the
	                // method return false. The callback stored above stays in place.
	                e.printStackTrace();
	                result = false;
	            }
	        }

	        return result;
	    }

	    /**
	     * Handles hint request.
	     * @param prompt User prompt.
	     * @param hintCallback Callback to receive the result.
	     * @param credentialType Hint type.
	     */
	    @Override
	    public void requestHint(int prompt, @Nullable CredentialCallback hintCallback, int credentialType)
	    {
	        CredentialManager mgr = _credentialManager;

	        if (!AppHelpers.hasGoogleServices())
	        {
	            if (hintCallback != null)
	            {
	                hintCallback.onHintFailed();
	            }
	        }
	        else
	        {
	            mgr.credentialCallback = hintCallback;

	            // credentialType is a bit set: bit 1 allows email addresses and bit 2 allows phone
	            // numbers. For example, 3 enables both, 2 enables phone only, and 0 enables
	            // neither.
	            HintRequest request = new HintRequest.Builder()
	                    .setHintPickerConfig(new CredentialPickerConfig.Builder().setShowCancelButton(true).setPrompt(prompt)
	                    .build()).setEmailAddressIdentifierSupported((credentialType & 1) != 0)
	                    .setPhoneNumberIdentifierSupported((credentialType & 2) != 0).build();

	            try
	            {
	                PendingIntent hintPickerIntent = Credentials.getClient(mgr.activity).getHintPickerIntent(request);
	                // Request code 10000 routes the picker's result to the hint case of
	                // onActivityResult.
	                mgr.activity.startIntentSenderForResult(hintPickerIntent.getIntentSender(), 10000, null, 0, 0, 0);
	            }
	            catch (IntentSender.SendIntentException e)
	            {
	                // If the picker cannot be started, the failure is only logged and the stored
	                // callback is not notified.
	                Log.e("CredentialManager", "Could not start hint picker Intent", e);
	            }
	        }
	    }
	    
	    /**
	     * Initializes the save operation for a specified credential.
	     * @param id Credential identifier.
	     * @param secret Credential secret.
	     * @param saveCallback Callback to receive operation result.
	     */
	    @Override
	    public void save(@NonNull String id, @NonNull String secret, @Nullable CredentialCallback saveCallback)
	    {
	        CredentialManager mgr = _credentialManager;

	        if (!AppHelpers.hasGoogleServices())
	        {
	            if (saveCallback != null)
	            {
	                saveCallback.onSaveFailed();
	            }
	        }
	        else
	        {
	            mgr.credentialCallback = saveCallback;

	            Credential credential = new Credential.Builder(id).setPassword(secret).build();
	            // forceEnableSaveDialog asks Play services to show the save prompt even where it
	            // would otherwise be suppressed.
	            CredentialsOptions options = new CredentialsOptions.Builder().forceEnableSaveDialog().build();
	            // Success and failure arrive in SaveCompleteListener, which hands resolvable
	            // failures back to the manager with code 10001.
	            Credentials.getClient(mgr.activity, options).save(credential).addOnCompleteListener(new SaveCompleteListener(mgr));
	        }
	    }

	    /**
	     * Initiates selection of a Google account, either through Google Sign-In or,
	     * without Google services, through a web authorization dialog.
	     * @param callback Callback to receive the result.
	     */
	    @Override
	    public void selectAccount(@NonNull AccountSelectionCallback callback)
	    {
	        CredentialManager mgr = _credentialManager;
	        String accName = getIntent().getStringExtra(EXTRA_ACCOUNT_NAME);
	        // Set before either path, because both report through accountCallback:
	        // onActivityResult for Google Sign-In and AuthCodeCallback for the web flow.
	        mgr.accountCallback = callback;

	        if (AppHelpers.hasGoogleServices())
	        {
	            app.login.DataSyncTask.INSTANCE.onGoogleSignIn();

	            GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
	                    .requestEmail();
	            String clientId = CredentialManager.webClientId;
	            // The same web client id is used for both the ID token and the server auth code.
	            GoogleSignInOptions.Builder optionsBuilder = builder.requestIdToken(clientId).requestServerAuthCode(clientId);

	            if (accName != null)
	            {
	                optionsBuilder.setAccountName(accName);
	            }

	            GoogleSignInClient client = GoogleSignIn.getClient(mgr.activity, optionsBuilder.build());
	            // Signing out first drops any cached sign-in, so the sign-in flow does not
	            // silently reuse the previous account.
	            client.signOut();
	            Intent signInIntent = client.getSignInIntent();
	            // The result returns to onActivityResult under request code 10003.
	            mgr.activity.startActivityForResult(signInIntent, 10003);
	        }
	        else
	        {
	            GoogleAuth auth = new GoogleAuth();
	            // The code or error comes back through mgr.authCallback, which forwards it to the
	            // accountCallback stored above.
	            auth.startAuthorization(CredentialManager.webClientId, CredentialManager.scopes, "https://localhost", accName, mgr.authCallback);
	            auth.startSignIn(mgr.activity);
	        }
	    }


}
