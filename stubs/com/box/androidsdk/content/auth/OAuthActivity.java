package com.box.androidsdk.content.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.models.BoxUser;

import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the Box Android Content SDK's sign-in screen: a plain sign-in stand-in. It signs the
 * session's user in at once with a new local token (the user is the session's e-mail, or
 * "user@box.standin" when it has none) and ends; the store it opens is the local one
 * (BoxStandInOps). No Box server is asked.
 */
public class OAuthActivity extends Activity {
    public static final String EXTRA_SESSION = "session";

    public static Intent createOAuthActivityIntent(Context context, BoxSession session, boolean loginViaBoxApp) {
        Intent intent = new Intent(context, OAuthActivity.class);
        intent.putExtra(EXTRA_SESSION, session);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            return;
        BoxSession session = (BoxSession) getIntent().getSerializableExtra(EXTRA_SESSION);
        String email = session != null && session.getBoxAccountEmail() != null ? session.getBoxAccountEmail() : "user@box.standin";
        BoxAuthentication.BoxAuthenticationInfo info = new BoxAuthentication.BoxAuthenticationInfo();
        info.setAccessToken(UUID.randomUUID().toString());
        info.setRefreshToken(UUID.randomUUID().toString());
        info.setUser(new BoxUser(email.toLowerCase(Locale.ROOT), email));
        dismissSpinnerAndFinishAuthenticate(info);
    }

    /**
     * Reports the sign-in and closes the screen.
     */
    public void dismissSpinnerAndFinishAuthenticate(BoxAuthentication.BoxAuthenticationInfo info) {
        BoxAuthentication.getInstance().onAuthenticated(info, this);
        finish();
    }
}
