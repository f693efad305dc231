/*
 * Always answers not cancelled, whatever checker it is given.
 */
package app.convert.job;

public final class CancelUtils {
    public static boolean neverCancelled(FileConvertJob.CancelChecker checker) {
        return false;
    }

}
