/*
 * Rescans storage volumes for a few seconds after a USB device is attached or detached. Its static
 * helpers decide whether USB autostart is enabled, from a feature config and a preference, and
 * apply that choice to the USB activity component on a background thread. register() applies the
 * saved choice and then installs a receiver for the two USB actions. hasUsbStorage reports whether
 * the last scanned volume list holds a removable, non-emulated volume whose description mentions
 * USB.
 */
package com.fenlerel.libfilemng;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.SystemClock;

import app.about.IntentFactory;
import app.logging.Logger2;
import app.actions.OverlayManager;
import app.backup.FileManagerUtils;
import app.backup.UsbToggleTask;
import app.core2.BaseApplication;
import prefs.sync.PrefsUtil;
import app.storage.volumes.StorageVolumeManager;
import app.storage.volumes.VolumeInfo;
import app.storage.volumes.VolumeScanTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaMountedReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    public static String getStateDescription() {
        // Includes the PackageManager's numeric enabled setting for the USB activity component, so
        // logs show both the computed flag and the actual component state.
        return "MediaMountedReceiverState(" + "enabled = " + isEnabled() + ", " + "com.fenlerel.fc.UsbActivity" + "[" + BaseApplication.get().getPackageManager().getComponentEnabledSetting(new ComponentName(BaseApplication.get(), "com.fenlerel.fc.UsbActivity")) + "]" + ")";
    }

    public static String describeState() {
        return getStateDescription();
    }

    public static boolean isAutostartEnabled() {
        return isEnabled();
    }

    /**
     * Applies the saved autostart choice to the USB activity.
     */
    public static void restoreAutostart() {
        updateUsbActivityState();
    }

    /**
     * At app start: applies the autostart choice and listens for USB drives coming and going, so
     * the volume list is rescanned.
     */
    public static void register() {
        restoreAutostart();
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        BaseApplication.registerReceiverSafely(new MediaMountedReceiver(), filter);
    }

    /**
     * A mounted removable volume that the system describes as a USB drive.
     */
    public static boolean hasUsbStorage() {
        for (VolumeInfo info : StorageVolumeManager.volumes.values()) {
            // Entries that are not removable, are emulated, or have no volume object are skipped,
            // since none can be an external USB drive.
            if (!info.removable || info.emulated || info.volume == null) {
                continue;
            }
            String description = StorageVolumeManager.getVolumeDescription(info.volume);
            // Lower-casing with Locale.US makes the match independent of the device locale, so
            // "USB Drive" matches on every locale.
            if (description != null && description.toLowerCase(java.util.Locale.US).contains("usb")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEnabled() {
        // Both conditions must hold. The preference defaults to true, so a user who never changed
        // it counts as enabled whenever the feature config is on.
        return ((OverlayManager) FileManagerUtils.featureConfig).getConfig().isEnabled() && PrefsUtil.getPrefs("autostart_storage_mounted").getBoolean("is_enabled", true);
    }

    // Applies the current enabled state in the background
    public static void updateUsbActivityState() {
        boolean enabled = isEnabled();
        // UsbToggleTask runs on the shared thread pool, so the caller does not wait for the
        // component change.
        new UsbToggleTask(enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.log(0xFFFFFFFF, "INTENT_RECEIVED",
                "MediaMountedReceiver.onReceive(" + SystemClock.elapsedRealtime() + "): " +
                        IntentFactory.describeIntent(intent) + " " + getStateDescription());
        final String action = intent.getAction();

        if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")
                || action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            // Counts the eight scheduled scans; the timer cancels itself when this reaches zero.
            final AtomicInteger remaining = new AtomicInteger(8);
            final Timer timer = new Timer();
            // The first scan runs after 300 ms and then one every 300 ms, so eight scans cover
            // roughly 300 to 2400 ms after the broadcast, giving a slowly mounting drive time to
            // appear.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The scan is assigned to StorageVolumeManager.pendingRefresh and run while
                    // holding the StorageVolumeManager class lock, so it cannot interleave with
                    // other code that locks the same class.
                    remaining.decrementAndGet();
                    // rescan the storage volumes
                    synchronized (StorageVolumeManager.class) {
                        (StorageVolumeManager.pendingRefresh = new VolumeScanTask()).run();
                    }
                    // Reaches zero on the eighth run, after the last scan finishes.
                    if (remaining.get() == 0) {
                        timer.cancel();
                    }
                }
            }, 300, 300);
        }
    }
}
