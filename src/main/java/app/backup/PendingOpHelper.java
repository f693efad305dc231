/*
 * Static helpers that report any pending operation as not done, with state zero.
 */
package app.backup;

import com.fenlerel.libfilemng.PendingOp;

public final class PendingOpHelper {
    public static boolean isOpDone(PendingOp pendingOp) {
        return false;
    }

    public static int getOpState(PendingOp opFromFile) {
        return 0;
    }
}
