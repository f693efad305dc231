package app.connect.api;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.fenlerel.connect.client.push.PushListenerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import prefs.sync.PrefsUtil;

/** A new FCM token (the push service's onNewToken) goes to the server once; the same token again is not resent. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Rule
    public final ConnectServerRule connect = new ConnectServerRule();

    @Test
    public void aNewPushTokenIsSentOnce() throws Exception {
        PushListenerService service = Robolectric.setupService(PushListenerService.class);
        Map<String, String> tokens = connect.server().state.pushTokens;

        service.onNewToken("fcm-token-1");
        ConnectServerRule.await(() -> tokens.containsValue("fcm-token-1"));
        // the app records the sent token once the server's answer is handled
        SharedPreferences sent = PrefsUtil.getPrefs("FirebasePreferences");
        ConnectServerRule.await(() -> "fcm-token-1".equals(sent.getString("FirebaseLastSentToken", "")));

        tokens.clear();
        service.onNewToken("fcm-token-1");
        for (int i = 0; i < 20; i++) { // a resend would arrive within this second
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(tokens.isEmpty());
    }
}
