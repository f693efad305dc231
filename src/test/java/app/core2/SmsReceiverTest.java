package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.fenlerel.login.ILogin;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;

import app.anon.Marker;
import app.login.EmptyLogin;
import app.login.LoginParams;
import prefs.sync.PrefsUtil;

/**
 * Job 21: the verification SMS of a phone sign-up is caught by SmsReceiver, kept for the code
 * dialog and handed to the waiting listener; a timeout hands it an empty text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmsReceiverTest.App.class)
public class SmsReceiverTest {

    /** The application base of the app, with the login the app uses when none is configured. */
    public static class App extends BaseApplication {
        private final ILogin login = new EmptyLogin();

        @Override
        public void setUserId(String userId) {
        }

        @Override
        public void logEvent(String event, String category, String action, Object label) {
        }

        @Override
        public ILogin getLogin() {
            return login;
        }

        @Override
        public LoginParams getCacheSettings() {
            return null;
        }

        @Override
        public Marker getSettings() {
            return null;
        }
    }

    static class Listener implements ReceivedSMSListener {
        String got;

        @Override
        public void onSms(String message) {
            got = message;
        }
    }

    @Before
    public void clear() {
        SmsReceiver.receivers.clear();
    }

    private static Intent retrieved(int statusCode, String message) {
        Intent i = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        i.putExtra(SmsRetriever.EXTRA_STATUS, new Status(statusCode));
        if (message != null) i.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        return i;
    }

    @Test
    public void codeReachesTheWaitingListenerAndIsKept() {
        Listener l = new Listener();
        SmsReceiver.receivers.add(new WeakReference<>(l));

        new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.SUCCESS, "Your code: 482913"));

        assertEquals("Your code: 482913", l.got);
        assertEquals("Your code: 482913", PrefsUtil.getPrefs("lastReceivedSmsData").getString("lastSmsKey", ""));
        assertTrue("each listener is told once", SmsReceiver.receivers.isEmpty());
    }

    @Test
    public void timeoutGivesAnEmptyTextAndKeepsNothing() {
        Listener l = new Listener();
        SmsReceiver.receivers.add(new WeakReference<>(l));

        new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.TIMEOUT, null));

        assertEquals("", l.got);
        assertNull(PrefsUtil.getPrefs("lastReceivedSmsData").getString("lastSmsKey", null));
        assertTrue(SmsReceiver.receivers.isEmpty());
    }

    @Test
    public void startingTheListenerForgetsTheLastCode() {
        PrefsUtil.putString2("lastReceivedSmsData", "lastSmsKey", "old 111111");

        SmsReceiver.startSmsListener();

        assertNull(PrefsUtil.getPrefs("lastReceivedSmsData").getString("lastSmsKey", null));
    }
}
