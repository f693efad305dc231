/*
 * A BoxSession bound to one BoxAccount, built from the auth storage's last authenticated user,
 * with a per-user cache directory. Instead of the SDK's login screen it launches the app's
 * AccountAuthActivity, and only when an auth listener has been set since the last launch.
 * setSessionAuthListener arms awaitingAuth and startAuthenticationUI consumes it. Both fields are
 * transient, so a deserialized copy starts with no account and no pending login.
 */
package com.fenlerel.box.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxSession;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxAccount;

import app.helpers.AppHelpers;
import app.box.auth.BoxAuthStorage;

import java.io.File;

public class CommandeeredBoxSession extends BoxSession {
    public transient boolean awaitingAuth = false;
    @Nullable
    public transient BoxAccount account;

    public CommandeeredBoxSession(@NonNull BoxAccount account, @NonNull BoxAuthStorage authStorage) {
        super(authStorage.storage, authStorage.getLastAuthentictedUserId(null),
			"YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET", "https://localhost");
        // The account name is used as the session's Box account email.
        setBoxAccountEmail(account.getName());

        this.account = account;
    }

    @Override
    public File getCacheDir() {
        File outDir = getApplicationContext().getCacheDir();
        // The per-user cache lives under the app cache as "<BoxNet authority>.<user id>".
        return new File(outDir, AppHelpers.appendThreeToString(new StringBuilder(), AccountType.BoxNet.authority,
                ".", getUserId()));
    }

    @Override
    public void setSessionAuthListener(BoxAuthentication.AuthListener listener) {
        // A non-null listener arms a login launch; null disarms it.
        awaitingAuth = listener != null;
        super.setSessionAuthListener(listener);
    }

    @Override
    public void setupSession() {
        // Only registers this session with the shared BoxAuthentication instance and does not call
        // super.
        BoxAuthentication auth = BoxAuthentication.getInstance();
        auth.addListener(this);
    }

    @Override
    public void startAuthenticationUI() {
        if (awaitingAuth) {
            // Cleared before launching so further calls start nothing until a new listener is set.
            awaitingAuth = false;

            BaseAccount account = this.account;
            if (account != null) {
                AccountAuthActivity.prepareAccount(account);
                AccountAuthActivity.startAuthActivity(account
                        .toString(), AccountType.BoxNet, AccountAuthActivity.AccAuthMode.Login);
            } else {
                // A null account, as after deserialization, launches no UI and only trips the
                // debug assertion.
                Debug.assertFailed();
            }
        }
    }

    private static final long serialVersionUID = -3360797742719926349L;
}
