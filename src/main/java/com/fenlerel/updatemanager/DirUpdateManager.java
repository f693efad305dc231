/*
 * Broadcasts directory-change notices and routes them to DirUpdateListener instances through one
 * app-wide LocalBroadcastManager. Senders post a "dir-update" intent carrying the directory Uri,
 * optionally with a shared flag. Receivers are DirUpdateReceiver objects built from the folders a
 * listener cares about. observe ties registration to the listener's lifecycle, registering on each
 * start and unregistering on each stop, while register adds a receiver that this class never
 * unregisters.
 */
package com.fenlerel.updatemanager;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;

import e.k.dirupdate.DirUpdateListener;
import e.k.dirupdate.DirUpdateReceiver;
import app.core2.BaseApplication;

public class DirUpdateManager {

    public static final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.get());

    public static void observe(DirUpdateListener listener, Uri... folders) {
        if (!Debug.check(true)) {
            return;
        }
        // The listener must itself be a LifecycleOwner; anything else fails here with a
        // ClassCastException.
        LifecycleOwner owner = (LifecycleOwner) listener;
        Debug.check(!(listener instanceof RecyclerView.Adapter));
        // Passes a null lifecycle, so the observer stays attached and registers again on every
        // start.
        owner.getLifecycle().addObserver(new Observer(listener, null, folders));
    }

    public static void register(DirUpdateListener listener, Uri... folders) {
        Debug.check(true);
        // The receiver is not kept, so nothing here can unregister it later.
        DirUpdateReceiver receiver = new DirUpdateReceiver(folders, listener);
        IntentFilter filter = new IntentFilter("dir-update");
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public static void broadcastUpdate(Uri uri) {
        Intent intent = new Intent("dir-update");
        intent.putExtra("dir-update-uri", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    /** Tells the listeners of uri whether it is now shared (extra "dir-update-shared"). */
    public static void sendDirChanged(Uri uri, boolean shared) {
        Intent intent = new Intent("dir-update");
        intent.putExtra("dir-update-uri", uri);
        intent.putExtra("dir-update-shared", shared);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static class Observer implements LifecycleObserver {

        /**
         * The same receiver instance is registered on ON_START and unregistered on ON_STOP, so
         * starts and stops must alternate.
         */
        public final BroadcastReceiver receiver;
        @Nullable
        public final Lifecycle lifecycle;

        public Observer(DirUpdateListener listener, @Nullable Lifecycle lifecycle, Uri... folders) {
            Debug.check(folders != null);
            this.receiver = new DirUpdateReceiver(folders, listener);
            this.lifecycle = lifecycle;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            localBroadcastManager.registerReceiver(receiver, new IntentFilter("dir-update"));
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            localBroadcastManager.unregisterReceiver(receiver);
            // When a lifecycle was given, the observer detaches after its first stop and ignores
            // later starts.
            if (lifecycle != null) {
                lifecycle.removeObserver(this);
            }
        }
    }
}
