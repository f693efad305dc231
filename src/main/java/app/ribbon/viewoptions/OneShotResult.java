/*
 * Holds values that each read consumes once: every getter clears its set flag before returning, so
 * a second read without a new set yields the fallback null, -1 or false. setTrue and setFalse mark
 * the boolean as set and always return true.
 */
package app.ribbon.viewoptions;

import com.fenlerel.android.ui.Debug;

public class OneShotResult implements ListingState {
    public boolean boolSet, boolValue, stringSet, intSet;
    public String stringValue;
    public int intValue;

    @Override
    public String getTitle() {
        if (Debug.checkSilently(!stringSet))
            return null;

        stringSet = false;
        return stringValue;
    }

    @Override
    public int getSpanCount2() {
        if (Debug.checkSilently(!intSet))
            return -1;

        intSet = false;
        return intValue;
    }

    @Override
    public boolean isLoading() {
        if (Debug.checkSilently(!boolSet))
            return false;

        boolSet = false;
        return boolValue;
    }

    // setters

    public final boolean setTrue() {
        boolSet = true;
        boolValue = true;

        return true;
    }

    public final boolean setFalse() {
        boolSet = true;
        boolValue = false;

        return true;
    }
}
