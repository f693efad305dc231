package com.fenlerel.libfilemng.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Vault key generation in the background (job 16): the key pair is made on a worker thread while
 * the login screen waits (setBlockTime), which keeps VaultService in the foreground until the key
 * is there and then stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class VAsyncKeygenTest {

    @Test
    public void theServiceRunsWhileTheKeyIsMade() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ; // the services the app's start ran

        VAsyncKeygen.createInstance();
        VAsyncKeygen keygen = VAsyncKeygen.instance;
        assertNotNull(keygen);
        VAsyncKeygen.setBlockTime(true);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(VaultService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(VaultService.class, started).create().startCommand(0, 1);
        assertTrue(VaultService.running);

        VAsyncKeygen.lock.lock();
        try {
            long deadline = System.currentTimeMillis() + 120000;
            while (!keygen.keyReady && System.currentTimeMillis() < deadline)
                keygen.condition.await(1, TimeUnit.SECONDS);
        } finally {
            VAsyncKeygen.lock.unlock();
        }
        assertTrue(keygen.keyReady);
        assertEquals("RSA", keygen.keyPair.getPublic().getAlgorithm());

        // the worker posts the stop right after signalling
        Intent stopped = null;
        for (int i = 0; i < 100 && stopped == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            stopped = shadowOf(app).getNextStoppedService();
        }
        assertNotNull(stopped);
        assertEquals(VaultService.class.getName(), stopped.getComponent().getClassName());
    }
}
