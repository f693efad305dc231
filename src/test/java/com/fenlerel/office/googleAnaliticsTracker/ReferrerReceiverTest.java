/*
 * Sends the store's INSTALL_REFERRER broadcast, addressed to this package, to the receiver the
 * manifest registers for that action. It then checks what the receiver stored through
 * ReferrerReceiver.ReferrerInfoPrefs. The referrer carries a utm_content value made of a content
 * URI followed by a MIME type. Besides the whole referrer, the URI and the type must be stored
 * separately under their own preference keys.
 */
package com.fenlerel.office.googleAnaliticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Install referrer (job 23): the store's INSTALL_REFERRER broadcast reaches the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void referrerBroadcastKeepsTheReferrerAndTheContentItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String referrer = "utm_source=partner&utm_content=content://docs.example/1:text/plain&utm_medium=x";
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", referrer);
        // the receiver the manifest names for the store's broadcast, created and called as Android does
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // Exactly one receiver must match, so registering a second receiver for this action would
        // fail the test here.
        assertEquals(1, found.size());
        ((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, broadcast);
        // Idling the main looper runs any work the receiver posted before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = ReferrerReceiver.ReferrerInfoPrefs.prefs;
        assertTrue(ReferrerReceiver.ReferrerInfoPrefs.isReferrerReceived());
        assertEquals(referrer, ReferrerReceiver.getReferrer());
        assertEquals("content://docs.example/1", prefs.getString("com.fenlerel.office.referrer_info_content_uri", null));
        assertEquals("text/plain", prefs.getString("com.fenlerel.office.referrer_info_content_mimetype", null));
    }
}
