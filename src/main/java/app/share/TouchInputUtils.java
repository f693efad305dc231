/*
 * Classifies motion events by input source and button state to spot secondary-button presses.
 */
package app.share;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.core2.BaseApplication;

public class TouchInputUtils {

    private static final int TOUCH_SLOP =
            ViewConfiguration.get(BaseApplication.get()).getScaledTouchSlop();

    /**
     * True only for ACTION_DOWN events from a mouse or touchpad with the secondary button held.
     */
    public static boolean isRightClick(MotionEvent ev) {
        return isMouseEvent(ev) && ev.getAction() == MotionEvent.ACTION_DOWN &&
                ((ev.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0);
    }

    private static boolean isMouseEvent(MotionEvent ev) {
        // A null event counts as not coming from a mouse.
        return (ev != null && (
                (ev.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE ||
                        (ev.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD));
    }
}
