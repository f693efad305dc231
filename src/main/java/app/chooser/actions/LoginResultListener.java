/*
 * Closes the directory chooser on a login result, but only when the intent both carries a previous
 * account ID and marks the login as automatic. Any other login result leaves the chooser open.
 */
package app.chooser.actions;

import android.content.Intent;

import app.files.IntentHandler;

import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

public final class LoginResultListener implements IntentHandler {

    public final DirectoryChooserFragment fragment;

    public LoginResultListener(DirectoryChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Only the presence of the extra counts, not its value, so even an empty string sets
        // accountChanged.
        boolean accountChanged = intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null;
        boolean autoLogin = intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false);
        if (accountChanged && autoLogin) {
            // The host is told that the pick ended without a result.
            fragment.getSaveTarget().cancelPick();
            // dismissAllowingStateLoss lets the dismissal proceed even after the fragment's state
            // has been saved.
            fragment.dismissAllowingStateLoss();
        }
    }
}
