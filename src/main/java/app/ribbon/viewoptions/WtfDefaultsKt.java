package app.ribbon.viewoptions;

import com.fenlerel.android.ui.Debug;

/**
 * Every helper always throws an assertion error. The return type only lets a call stand where a
 * value is expected.
 */
public final class WtfDefaultsKt {
    public static String wtfString(ListingState $this$wtfString) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }

    public static int wtfInt(ListingState $this$wtfInt) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }

    public static boolean wtfBoolean(ListingState $this$wtfBoolean) {
        Error wtf = Debug.newAssertionError();
        throw wtf;
    }
}
