package com.fenlerel.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.fenlerel.files.FCApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import connect.login.ConnectConfig;
import e.k.navigation.open.KeyItem;
import app.backup.ReadOnlyProvider;

/**
 * Asserts in test mode: with the vendor's config app installed (its provider answers the app's
 * config query), a failed check in the app posts the "WTF" notification naming the failing class
 * and method, and the check hands the condition back to its caller. (Test mode is read once per
 * process, at the app's start: this class needs its own JVM, as the build gives each test class.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DebugTest.App.class)
public class DebugTest {

    /** The app, with the config app's provider present from its start. */
    public static class App extends FCApp {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            ShadowContentResolver.registerProviderInternal("com.fenlerel.msconfig.provider", new ConfigApp());
        }
    }

    /** The config app: one row whose second column holds the properties text. */
    public static class ConfigApp extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "data"});
            if ("/get-config".equals(uri.getPath()))
                c.addRow(new Object[]{1, "test-mode-crashes=false\n"});
            return c;
        }
    }

    @Test
    public void failedCheckInTestModePostsTheFailingPlace() {
        assertTrue(ConnectConfig.hasOverrides);
        assertTrue(Debug.isTestMode);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotificationChannels().stream().anyMatch(ch -> "test_mode_channel".equals(ch.getId())));

        nm.cancelAll();
        assertTrue(Debug.check(true, "fine"));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        new KeyItem(-1, 0, false); // a menu id below zero fails the item's check
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getNotification(666999);
        assertEquals("test_mode_channel", n.getChannelId());
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("WTF:  KeyItem  "));
        assertEquals("<init>()", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertFalse(Debug.check(false, "second"));
        assertEquals(1, shadowOf(nm).getAllNotifications().size()); // the one notification is updated
        assertTrue(shadowOf(nm).getNotification(666999).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("  second"));
    }
}
