package app.ribbon.viewoptions;

import com.fenlerel.android.ui.Debug;

/**
 * Every helper always throws an assertion error. The return type only lets a call stand where a
 * value is expected.
 */
public final class WtfDefaultsKt {
    public static String wtfString(ListingState state) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }

    public static int wtfInt(ListingState state) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }

    public static boolean wtfBoolean(ListingState state) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }
}
