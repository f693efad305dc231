package com.fenlerel.libfilemng.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import app.core2.BaseApplication;
import app.vault.crypto.KeygenTask;
import app.vault.crypto.VaultCipher;
import app.vault.crypto.VaultServiceStarter;
import app.vault.crypto.VaultServiceStopper;
import app.tags.TagManager;
import app.tasks.VoidTask;

import java.security.KeyPair;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton which generates a key pair on a background thread and hands it to the pending
 * {@link VaultCipher}.
 */
public class VAsyncKeygen {

   /**
    * One lock guards the singleton and every instance field. It is reentrant, so release and
    * setBlockTime can run while a caller already holds it.
    */
   public static final ReentrantLock lock = new ReentrantLock();

   @Nullable public static VAsyncKeygen instance;

   public static final ThreadLocal<boolean[]> nestedFlags = new ThreadLocal<>();

   // ===============
   //    Data
   // ===============

   public KeyPair keyPair;
   public boolean keyReady;

   public final Condition condition = lock.newCondition();

   public VaultCipher pendingCallback;

   /**
    * Time at which blocking started, or -1 when not blocking.
    */
   public long blockStartTime = -1;


   /**
    * Present only when the "vblock" tag is set. When null, the constructor registers no receiver.
    */
   public final @Nullable ConditionVariable blockSignal = TagManager.getBoolean("vblock")
                                                             ? new ConditionVariable()
                                                             : null;

   // A signal to determine the moment when the block is finished

   // ===============
   //    General
   // ===============

   public static class BlockCancelled extends RuntimeException {}

   /**
    * Requires an existing instance. Blocking is reset before the singleton is dropped, because
    * setBlockTime does nothing once instance is null.
    */
   public static void release() {
      lock.lock();
      try {
         Debug.check(instance != null);
         setBlockTime(false);
         instance = null;
      } finally {
         lock.unlock();
      }
   }

   /**
    * Drops the pending callback, creating the instance first if requested
    */
   public static void clearCallback(boolean createInstanceOnDemand) {

      lock.lock();
      try {

         if (instance == null && !createInstanceOnDemand)
            return;

         // Returns at once if an instance exists. Otherwise it creates one and starts key
         // generation.
         createInstance();

         // The lock is already held by this thread, so this only raises its hold count.
         lock.lock();
         try {
            instance.pendingCallback = null;
         } finally {
            lock.unlock();
         }

         // Also posts the service stop, since clearing the callback ends any wait for the key.
         setBlockTime(false);
      } finally {
         lock.unlock();
      }

   }

   // ===============
   //     Init
   // ===============

   public VAsyncKeygen() {
      if (blockSignal == null)
         return;

      // Opens the block signal once the unblock broadcast arrives

      final IntentFilter filter = new IntentFilter("unblock");
      BaseApplication.registerReceiverSafely(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            // Unregisters on the first broadcast, so the signal is opened once per instance.
            BaseApplication.unregisterReceiverSafely(this);

            VAsyncKeygen.this.blockSignal.open();
         }
      }, filter);
   }

   /**
    * Idempotent: a second call leaves the running key generation alone.
    */
   public static void createInstance() {
      lock.lock();
      try {

         if (instance != null)
            return;

         instance = new VAsyncKeygen();

         // Generate the key pair on a background thread
         KeygenTask task = new KeygenTask(instance);
         // Key generation runs off the caller's thread.
         new VoidTask(task).start();

      } finally {
         lock.unlock();
      }
   }

   // ==================
   //  Async Keygen IO
   // ==================

   /**
    * Hands the key pair to the callback if it is ready, otherwise keeps the callback until then
    */

   public final void setCallback(@NonNull VaultCipher callback) {
      lock.lock();
      try {
         // A second callback while one is pending is reported and ignored. The first callback
         // keeps waiting.
         if (Debug.checkSilently(pendingCallback != null)) {
            return;
            // Two vault ciphers should never be alive at the same time
         }

         // Handing over the key consumes the singleton. After release, the next createInstance
         // starts a fresh key generation.
         if (keyReady) {
            callback.setKeyPair(keyPair);
            release();
         }

         else {
            pendingCallback = callback;
         }
      } finally {
         lock.unlock();
      }
   }

   /**
    * Does nothing without an instance. Enabling records the start time and posts the service start
    * to the main handler. Disabling resets the time to -1 and posts the stop.
    */
   public static void setBlockTime(
                          final boolean enabled) {

      lock.lock();
      try {
         if (instance == null)
            return;

         if (enabled) {
            instance.blockStartTime= System.currentTimeMillis();

            BaseApplication.HANDLER.post(VaultServiceStarter.INSTANCE);
         }

         else {
            instance.blockStartTime = -1;
            BaseApplication.HANDLER.post(VaultServiceStopper.INSTANCE);
         }
      } finally {
         lock.unlock();
      }

   }

}
