package app.share;

import android.content.Intent;

import app.files.IntentHandler;
import connect.login.ConnectManager;

public final class LoginIntentListener implements IntentHandler {
    public final ConnectManager connectManager;

    public LoginIntentListener(ConnectManager connectManager) {
        this.connectManager = connectManager;
    }

    @Override
    public final void handleIntent(Intent intent) {
        ConnectManager connectManager = this.connectManager;

        // Reloads only when the intent carries a previous account id or marks the login as
        // automatic. Any other login intent leaves the connection as it is.
        if (intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null
                || intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false)) {
            connectManager.reloadUser();
        }
    }
}
