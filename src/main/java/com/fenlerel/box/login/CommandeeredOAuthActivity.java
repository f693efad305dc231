/*
 * OAuth screen with its own cache subdirectory that reports failure whenever it finishes without
 * having authenticated. Success sets authenticated on the UI thread; finish checks the flag and
 * otherwise passes the session's auth info and a failure exception to the shared
 * BoxAuthentication.
 */
package com.fenlerel.box.login;

import android.content.Intent;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.auth.OAuthActivity;
import com.box.sdk.android.R;
import com.fenlerel.office.onlineDocs.AccountType;

import app.helpers.AppHelpers;

import java.io.File;

public class CommandeeredOAuthActivity extends OAuthActivity {

    public boolean authenticated = false;

    @Override
    public File getCacheDir() {
        File outDir = super.getCacheDir();
        // Cache goes under the default cache dir as "<BoxNet authority>.oauth".
        return new File(outDir, AppHelpers.appendTwo(new StringBuilder(), AccountType.BoxNet.authority, ".oauth"));
    }

    @Override
    public void dismissSpinnerAndFinishAuthenticate(final BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
        runOnUiThread(() -> {
            // Set before the super call so any finish that follows sees success.
            authenticated = true;
            super.dismissSpinnerAndFinishAuthenticate(boxAuthenticationInfo);
        });
    }

    @Override
    public void finish() {
        if (!authenticated) {
            Intent intent = getIntent();
            // Requires the "session" extra to be a CommandeeredBoxSession; any other type makes
            // the cast throw.
            CommandeeredBoxSession session = (CommandeeredBoxSession) intent.getSerializableExtra("session");
            BoxAuthentication.BoxAuthenticationInfo info = session.getAuthInfo();
            // The failure message comes from the Box SDK's string boxsdk_Authentication_fail.
            String str = getString(R.string.boxsdk_Authentication_fail);
            BoxException ex = new BoxException(str);
            BoxAuthentication.getInstance().onAuthenticationFailure(info, ex);
        }

        // The activity always finishes, whether or not failure was reported.
        super.finish();
    }
}
