/*
 * Decides whether a pointing device counts as external by scanning every input device InputManager
 * reports, and caches the answer in hasTouchpad. setMonitoring registers deviceListener, which
 * sends each device add, change or remove to onDeviceEvent. That method rescans and, when the
 * answer differs from the cached one, posts refreshTask on the main handler. refreshTask then
 * passes the cached value to the weakly held ModeListener. A scan also writes currentDeviceId, so
 * a later event can be matched against the device the last scan stopped on.
 */
package app.scroll.fling;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;

import app.core2.BaseApplication;
import app.errors.ErrorUtils;
import app.about.utils.ActivityUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class DeviceInputMonitor {
    /**
     * Receives the external pointer state after an input device change.
     */
    public interface ModeListener {
        /**
         * @param hasExternal whether an external pointing device is present
         */
        @AnyThread
        void onModeChanged(final boolean hasExternal);
    }

    /**
     * Posted by onDeviceEvent. It reads hasTouchpad when it runs and does not rescan.
     */
    public final Runnable refreshTask = new WeakCallbackRunner(this);
    /**
     * Each of the three callbacks passes the device id to the same handling logic.
     */
    public final InputManager.InputDeviceListener deviceListener
            = new InputManager.InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            onDeviceEvent(DeviceInputMonitor.this, deviceId);
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            onDeviceEvent(DeviceInputMonitor.this, deviceId);
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            onDeviceEvent(DeviceInputMonitor.this, deviceId);
        }
    };

    /**
     * Held weakly, so the caller must keep its own strong reference to the listener or no
     * callbacks arrive.
     */
    public WeakReference<ModeListener> callbackRef = null;

    /**
     * Caches the looked-up hidden method. If it is garbage collected, the next scan looks it up
     * again.
     */
    public WeakReference<Method> externalMethodRef = null;

    @UiThread
    public static void onDeviceEvent(DeviceInputMonitor owner, int deviceId) {
        // When hasTouchpad is true, only an event for currentDeviceId is handled. Java evaluates
        // the left operand of != first, so the old cached value is compared with the fresh scan
        // result, even though the scan overwrites hasTouchpad.
        if ((!owner.hasTouchpad
                || owner.currentDeviceId == deviceId)
                && owner.hasTouchpad
                != owner.hasExternalPointer()) {
            // Removing first leaves at most one pending refresh, so a burst of device events
            // triggers a single listener call.
            BaseApplication.mainHandler.removeCallbacks(owner.refreshTask);
            BaseApplication.mainHandler.postDelayed(owner.refreshTask, 0);
        }
    }

    /**
     * Result of the last scan. It is false until a scan finds a match.
     */
    public boolean hasTouchpad = false;
    /**
     * Holds the id of the last device examined: the one the loop stopped on, or the last id in the
     * array.
     */
    public int currentDeviceId = 0;

    @SuppressLint("PrivateApi")
    @AnyThread
    public boolean hasExternalPointer() {
        final InputManager inputManager = ActivityUtils.getInputManager();
        final int[] deviceIds = (inputManager != null) ?
                inputManager.getInputDeviceIds()
                : null;
        // With no InputManager or no devices, count is 0 and the method returns false.
        final int count = (deviceIds != null) ? deviceIds.length : 0;
        int i = 0;
        boolean ok;
        InputDevice device;
        for (; i < count; i++) {
            currentDeviceId = deviceIds[i];
            device = inputManager.getInputDevice(currentDeviceId);
            // Devices whose sources fail ErrorUtils.isMouseSource are skipped.
            if (device == null || !ErrorUtils.isMouseSource(device.getSources()))
                continue;

            // the built-in "sec_touchpad" reports keyboard sources and is not external
            ok = (device.getSources() & InputDevice.SOURCE_KEYBOARD)
                    == InputDevice.SOURCE_KEYBOARD;

            // Only a device with keyboard sources and this exact name goes on to the isExternal
            // check.
            ok = ok && "sec_touchpad".equals(device.getName());
            if (ok) {
                try {
                    Method method = (externalMethodRef != null) ?
                            externalMethodRef.get()
                            : null;
                    if (method == null) {
                        method = InputDevice.class.getDeclaredMethod("isExternal");
                        method.setAccessible(true);
                        externalMethodRef = new WeakReference<>(method);
                    }
                    Object invokeResult = method.invoke(device);
                    // ok stays true only when the hidden isExternal returns FALSE. A lookup or
                    // invoke failure counts the device as external.
                    ok = Boolean.FALSE.equals(invokeResult);
                } catch (Exception ignored) {
                    ok = false;
                }
            }
            // any other pointing device counts as external
            if (!ok) {
                // Stopping here leaves i below count, so the method returns true.
                break;
            }

            // the built-in touchpad counts while the desktop mode is enabled
            Configuration config =
                    BaseApplication.get().getResources().getConfiguration();
            int ok2 = 0;
            try {
                Class<?> configClass = config.getClass();
                // The field is static, so the object passed to getInt is ignored.
                int constant_desktopMode = configClass.getField("SEM_DESKTOP_MODE_ENABLED")
                        .getInt(configClass);
                int desktopModeEnabled = configClass.getField("semDesktopModeEnabled")
                        .getInt(config);
                // If the fields are missing, ok2 stays 0 and the loop moves on to the next device.
                ok2 = constant_desktopMode == desktopModeEnabled ? 1 : 0;
            } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
                ok2 = 0;
            }
            if (ok2 != 0) {
                break;
            }
        }
        // True exactly when the loop broke early. A full pass with no break returns false.
        return hasTouchpad = (i < count);
    }

    @UiThread
    public final void setMonitoring(final boolean monitor) {
        final InputManager input = ActivityUtils.getInputManager();
        if (input == null)
            return;
        // Unregistering first prevents a double registration. Passing false only unregisters.
        input.unregisterInputDeviceListener(deviceListener);
        if (monitor)
            input.registerInputDeviceListener(deviceListener, BaseApplication.mainHandler);
    }
}
