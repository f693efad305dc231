package com.fenlerel.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenlerel.filemano.R;
import com.fenlerel.office.AccountAuthActivity;
import com.fenlerel.office.AccountMethods;
import com.fenlerel.office.AddCloudScreenTest;
import com.fenlerel.office.onlineDocs.accounts.BaseTryOpAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.core2.BaseApplication;
import replacement.dropbox.DropboxReplacementServer;

/** Dropbox from the "add cloud" screen: the SDK's sign-in screen (the app's MsDropboxAuthActivity) hands the token back. */
@RunWith(RobolectricTestRunner.class)
public class DropboxSignInTest {
    DropboxReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new DropboxReplacementServer(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dropbox-server"), 2);
        server.start();
        server.addToken("tok-ann", "Ann Lee");
        BaseApplication.get().getSharedPreferences(BaseTryOpAccount.HOSTS_PREFS, 0).edit()
                .putString("dropbox", server.getHostSetting()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps Dropbox on "add cloud" and returns the SDK's sign-in screen once it has sent the user to the web page (its state). */
    private String[] openSignIn(ActivityController<?>[] screen) throws Exception {
        Robolectric.buildActivity(AccountAuthActivity.class,
                AddCloudScreenTest.addCloudAndTap(RuntimeEnvironment.getApplication().getString(R.string.dropbox_title))).setup();
        Intent sdk = null;
        for (int i = 0; i < 250 && sdk == null; i++) {   // started on a background thread
            shadowOf(Looper.getMainLooper()).idle();
            sdk = shadowOf(BaseApplication.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull(sdk);
        // the manifest's alias of the SDK's screen names the app's subclass
        assertEquals(MsDropboxAuthActivity.class.getName(),
                BaseApplication.get().getPackageManager().getActivityInfo(sdk.getComponent(), 0).targetActivity);
        screen[0] = Robolectric.buildActivity(MsDropboxAuthActivity.class, sdk).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(screen[0].get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        return new String[]{web.getData().getQueryParameter("state")};
    }

    @Test
    public void backWithoutSigningInAddsNothingAndTheTokenFromTheWebPageAddsTheAccount() throws Exception {
        Uri uri = Uri.parse("account://dropbox/Ann%20Lee");
        ActivityController<?>[] screen = new ActivityController<?>[1];
        openSignIn(screen);
        screen[0].pause().resume();   // the user comes back from the web page without signing in
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen[0].get().isFinishing());
        assertFalse(AccountMethods.get().accountExist(uri));

        String state = openSignIn(screen)[0];
        // the web page sends the browser back to the app's db- scheme with the token
        screen[0].newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:"
                + "&oauth_token_secret=tok-ann&uid=7&state=" + state)));
        for (int i = 0; i < 250 && !AccountMethods.get().accountExist(uri); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(AccountMethods.get().accountExist(uri));
        assertTrue(screen[0].get().isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
