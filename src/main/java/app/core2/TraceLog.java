/*
 * Debug timing log. When TRACE_UTILS_LOGS is on, each logTrace call writes a TRACE line with the
 * thread id, the caller's line number, class and method, the message, the milliseconds since the
 * previous trace and the milliseconds since startNanos. The class lock keeps lastTraceNanos
 * updates and output from interleaving.
 */
package app.core2;

import android.util.Log;

import com.fenlerel.debug.DebugFlags;

public class TraceLog {

    static {
        Thread.currentThread();
    }

    public static double lastTraceNanos;
    public static double startNanos;

    public static void endTrace(String msg) {
        logTrace("end    " + msg);
    }

    public static void logTrace(String msg) {
        synchronized (TraceLog.class) {
            if (!DebugFlags.TRACE_UTILS_LOGS.on)
                return;

            Throwable t = new Throwable();
            // Index 0 is this method and 1 its caller. When the caller is endTrace, index 2
            // is the code calling endTrace.
            StackTraceElement[] stack = t.getStackTrace();
            int depth = stack.length > 2 && "endTrace".equals(stack[1].getMethodName())
                    && TraceLog.class.getName().equals(stack[1].getClassName()) ? 2 : 1;
            StackTraceElement ste = stack[depth];
            String classStr = ste.getClassName();
            int lastDot = classStr.lastIndexOf('.');
            // Only the simple class name is kept, e.g. "app.core2.BaseApp" becomes "BaseApp".
            if (lastDot > 0)
                classStr = classStr.substring(lastDot + 1);
            double curTraceNanos = System.nanoTime();

            long id = Thread.currentThread().getId();
            // Nanosecond differences are divided by 1,000,000, so a gap of 1,500,000 ns prints as
            // 1.500 ms.
            String str = String.format("%d  %4d  %-70s - %8.3f  %8.3f  ms\n", id, ste.getLineNumber(), "" + classStr + "." + ste.getMethodName() + "  " + msg,
                    (curTraceNanos - lastTraceNanos) / 1000000,
                    (curTraceNanos - startNanos) / 1000000);
            lastTraceNanos = curTraceNanos;
            Log.d("TRACE", str);
        }
    }

    /**
     * Assigned in a static block, so reading it from another class triggers this class's
     * initialisation.
     */
    public static final int BASE_LEVEL;

    static {
        BASE_LEVEL = 0;
    }

}
