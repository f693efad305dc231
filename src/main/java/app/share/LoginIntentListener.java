package app.share;

import android.content.Intent;

import app.files.IntentHandler;

public final class LoginIntentListener implements IntentHandler {
    public final BottomPickerActivityBase connectManager;

    public LoginIntentListener(BottomPickerActivityBase connectManager) {
        this.connectManager = connectManager;
    }

    @Override
    public final void handleIntent(Intent intent) {

        // The picker closes when the intent carries a previous account id or marks the login as
        // automatic (the account changed under it). Any other login intent leaves it open.
        if (intent.getStringExtra("com.fenlerel.login.OLD_ACCOUNT_ID") != null
                || intent.getBooleanExtra("com.fenlerel.login.IS_ORIGIN_AUTO", false)) {
            connectManager.dismissWithCancel();
        }
    }
}
