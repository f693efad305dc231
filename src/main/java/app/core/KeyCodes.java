/*
 * Holds process-wide key code settings in static fields that start at -1, meaning unset, and fills
 * them in initKeyCodes according to a mode number. Modes other than 1, 2 and 3 get the default
 * page and menu keys. Mode 2 maps menu and paging to function keys and leaves zoomKey as it was,
 * and mode 1 adds a zoom key looked up by reflection. isSpecialDeviceKey separately decides, from
 * the input device and the build or app name, whether a key event is matched against an alternate
 * code.
 */
package app.core;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;

import java.lang.reflect.Method;

import app.core2.BaseApplication;
import app.overlay.api.OverlayConfig;

public class KeyCodes {
    /**
     * Page down key code
     */
    public static int pageDownKey = -1;
    /**
     * Page up key code
     */
    public static int pageUpKey = -1;
    /**
     * Zoom key code
     */
    public static int zoomKey = -1;

    /**
     * Menu key code
     */
    public static int menuKey = -1;

    /**
     * Set only by mode 3, to 2; every other mode leaves it at its prior value, initially -1.
     */
    public static int modeFlag = -1;

    public static void initKeyCodes(int mode) {
        switch (mode) {
            case 3:
                try {
                    modeFlag = 2;
                } catch (Exception e) {
                    modeFlag = -1;
                }
                initDefaultKeyCodes();
                break;
            case 2:
                try {
                    menuKey = KeyEvent.KEYCODE_F1;
                } catch (Exception e) {
                    menuKey = -1;
                }
                try {
                    pageUpKey = KeyEvent.KEYCODE_F3;
                } catch (Exception e) {
                    pageUpKey = -1;
                }
                try {
                    pageDownKey = KeyEvent.KEYCODE_F4;
                } catch (Exception e) {
                    pageDownKey = -1;
                }
                break;
            case 1:
                initDefaultKeyCodes();
                try {
                    // Read by field name through reflection, so a missing field leaves zoomKey at
                    // -1 instead of failing.
                    zoomKey = KeyEvent.class.getField("KEYCODE_ZOOM").getInt(null);
                } catch (Exception e) {
                    zoomKey = -1;
                }
                break;
            default:
                initDefaultKeyCodes();
                break;
        }
    }

    public static void initDefaultKeyCodes() {
        try {
            pageDownKey = KeyEvent.KEYCODE_PAGE_DOWN;
        } catch (Exception e) {
            pageDownKey = -1;
        }
        try {
            pageUpKey = KeyEvent.KEYCODE_PAGE_UP;
        } catch (Exception e) {
            pageUpKey = -1;
        }
        try {
            menuKey = KeyEvent.KEYCODE_MENU;
        } catch (Exception e) {
            menuKey = -1;
        }
    }

    /**
     * Compares keyCode with keyCodeSpecial only when the device flag computed below is true and
     * either the model, product or app-name match or the second app name applies; all other cases
     * return false without comparing.
     */
    public static boolean isSpecialDeviceKey(KeyEvent event, int keyCode, int keyCodeSpecial) {
        InputManager im;
        Object o = BaseApplication.get().getSystemService(Context.INPUT_SERVICE);
        if (o instanceof InputManager) {
            im = (InputManager) o;
        } else {
            im = null;
        }

        boolean isUPGModeBug = false;
        boolean isExternal = false;
        if (im != null) {
            InputDevice iDevice = im.getInputDevice(event.getDeviceId());
            try {
                // Resolved by reflection; any failure, including a missing method or a null
                // device, leaves the flag false.
                Method m = InputDevice.class.getMethod("isExternal");
                isExternal = !(Boolean) m.invoke(iDevice);
            } catch (Throwable th) {
                isExternal = false;
            }
        } else {
            isExternal = false;
        }

        try {
            // Wrapped in a try so that any exception from these lookups keeps isUPGModeBug false.
            if (android.os.Build.MODEL.equalsIgnoreCase("NP501SH") || android.os.Build.PRODUCT.equalsIgnoreCase("SG501SH") || OverlayConfig.getAppName().equalsIgnoreCase("viewer_sharp")) {
                isUPGModeBug = true;
            }
        } catch (Throwable th) {
            isUPGModeBug = false;
        }

        if ((isUPGModeBug || "viewer_kyocera_no_gp".equalsIgnoreCase(OverlayConfig.getAppName())) && isExternal) {
            return keyCode == keyCodeSpecial;
        } else {
            return false;
        }
    }
}
