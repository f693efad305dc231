/*
 * Assertion and error-reporting helpers built around handleAssert. When a condition fails,
 * createError builds an AssrtError. For recent builds it goes to DialogUtils.logException when the
 * reportassrt build flag is on or the failure is fatal; it is written to logcat when logAsserts
 * holds; and in test mode it either crashes the process or posts a notification. The check,
 * report, fail and alias methods differ only in the condition sense, fatal flag, cause and message
 * they pass, while the reportNonFatal variants skip handleAssert and log non-fatal errors
 * directly. Static state is fixed at class load in declaration order: isTestRunner, then
 * isTestMode, crashOnAssert and logAsserts, then the notification channel.
 */
package com.fenlerel.android.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import connect.login.ConnectConfig;
import app.core2.BaseApplication;
import com.fenlerel.office.util.DialogUtils;
import app.logging.Logger2;

import java.util.Arrays;
import java.util.Collections;

public class Debug
{
    /**
     * Error whose text and stack are shaped for reports: toString labels it as non-fatal or as an
     * assert, and getStackTrace hides Debug's own frames.
     */
    public static class AssrtError extends Error
    {
        public AssrtError(String msg, String props, boolean nonFatal, Throwable cause)
        {
            super(msg, cause);
            this.props = props;
            this.nonFatal = nonFatal;
        }

        @NonNull
        @Override
        public String toString()
        {
            StringBuilder str = new StringBuilder();
            // Outside test mode, assert-style errors get the "[ Test Mode OFF ] " prefix;
            // non-fatal ones never do.
            if (nonFatal)
            {
                str.append("Non-Fatal FC");
            }
            else
            {
                if (!isTestMode)
                    str.append("[ Test Mode OFF ] ");
                str.append("Assert Error FC");
            }

            String msg = getMessage();
            if (!TextUtils.isEmpty(msg))
                str.append(": ").append(msg);

            // props is null unless createError was asked to include props.
            if (props != null)
            {
                str.append("\n");
                str.append("props: [").append(props).append("]");
            }

            return str.toString();
        }

        @NonNull
        @Override
        public StackTraceElement[] getStackTrace()
        {
            // The trimmed trace is computed once and cached in the field; the local variable below
            // shadows that field.
            if (trace != null)
                return trace;

            StackTraceElement[] trace = super.getStackTrace();

            //skip the frames of this class
            int skipCount = 0;
            // Skips leading frames whose class name starts with Debug's name, which also covers
            // nested classes such as Debug$AssrtError.
            for (; skipCount < trace.length; skipCount++)
            {
                if (!trace[skipCount].getClassName().startsWith(Debug.class.getName()))
                    break;
            }

            this.trace = Arrays.copyOfRange(trace, skipCount, trace.length);

            //append the message hash to the file name of the top frame
            String msg = getMessage();
            // The top frame's file name gets the message hash appended, so "Foo.java" becomes
            // something like "Foo.java__12345__". Reports with different messages then differ in
            // their top frame.
            this.trace[0] = new StackTraceElement(
                    this.trace[0].getClassName(),
                    this.trace[0].getMethodName(),
                    this.trace[0].getFileName() + "__" + (msg != null ? msg.hashCode() : null) + "__",
                    this.trace[0].getLineNumber());

            return this.trace;
        }

        private final String props;
        private final boolean nonFatal;
        /**
         * Filled on the first getStackTrace call and returned on every later one.
         */
        private StackTraceElement[] trace;
    }

    /* true when the androidx test runner is on the class path */
    public final static boolean isTestRunner;

    /**
     * Must run before isTestMode below, which reads isTestRunner; static initializers run in
     * textual order.
     */
    static
    {
        // Detected by trying to load the runner class; a ClassNotFoundException leaves the flag
        // false.
        boolean found = false;
        try
        {
            Class.forName("androidx.test.runner.AndroidJUnitRunner");
            found = true;
        }
        catch (ClassNotFoundException ignored)
        {
        }
        isTestRunner = found;
    }

    /* Test mode is on under the test runner or when the config has overrides */
    @SuppressWarnings("ConstantConditions,PointlessBooleanExpression")
    public static final boolean isTestMode = isTestRunner || ConnectConfig.hasOverrides;

    /* In test mode, crash instead of showing a notification on a failed assert */
    public final static boolean crashOnAssert = ConnectConfig.getBoolean("test-mode-crashes");

    /* Failed asserts are logged in test mode or when logging is enabled */
    public final static boolean logAsserts = !isTestMode && !Logger2.enabled ? false : true;

    @Nullable
    public static Error lastError = null;

    /**
     * Per-thread marker written by setTestMode; each thread sees only its own value.
     */
    public static final ThreadLocal<Object> testModeFlag = new ThreadLocal<>();

    /** Returns the condition; when it is false, the failure is reported, logged and, in test mode, crashes or shows a notification */
    public static boolean handleAssert(boolean cond, boolean fatal, @Nullable Throwable exc, @Nullable Object info)
    {
        // A holding condition returns at once, before any error is built.
        if (cond)
            return true;

        // report only for builds made within the last days
        if ((BaseApplication.isBuildFlagEnabled(cBuildFlag_Recordassrts) | fatal) & isRecentBuild())
            DialogUtils.logException(createError(info, exc, false, false));

        // Past this point nothing more happens unless asserts are logged or test mode is on. The
        // error reported above carried no props, while the one built next includes them.
        if (!logAsserts && !isTestMode)
            return false;

        // This error, built with props, serves both logcat and the test-mode paths.
        Throwable t = createError(info, exc, true, false);
        if (logAsserts)
            Log.e("MS-ASSERT", "", t);

        if (isTestMode)
        {
            boolean crash = crashOnAssert;
            if (crash)
            {
                //simulate a crash
                Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                // The default handler receives the error as if the thread had thrown it.
                // System.exit then ends the process even if the handler returned.
                if (h != null)
                {
                    h.uncaughtException(Thread.currentThread(), t);
                }
                System.exit(99);
            }
            //otherwise show the failed assert as a notification
            else
            {
                // getStackTrace has already dropped Debug's frames, so stack[0] is the first frame
                // outside Debug, the code that called the assert.
                StackTraceElement[] stack = t.getStackTrace();

                StackTraceElement top = stack[0];
                final String cCallerClassName = top.getClassName();
                int idx = cCallerClassName.lastIndexOf('.');
                // Reduces the class to its simple name: "a.b.Outer$Inner" becomes "Outer$Inner",
                // and the replace below turns it into "Outer.Inner".
                String simpleClass = idx > 0 ? cCallerClassName.substring(idx + 1) : cCallerClassName;

                // This gives a title such as "WTF:  Outer.Inner  42"; the text is the method name
                // followed by info.
                simpleClass = "WTF:  " + simpleClass.replace('$', '.') + "  " + top.getLineNumber();

                String msg = top.getMethodName() + "()";
                if (info != null)
                    msg += "  " + info;

                final int maxErrorId = 666999;

                // Posts on the test-mode channel created in the static block below, with
                // BaseApplication.get() as the context.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.get(), cTestModeChannelId)
                        .setContentTitle(simpleClass).setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
                builder.setSmallIcon(android.R.drawable.stat_notify_error);
                builder.setColor(0xFF0000);
                // Up to API 25 there are no channels, so priority and default sound, vibration and
                // lights are set on the notification itself.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                {
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setDefaults(NotificationCompat.DEFAULT_ALL);
                }

                // Because the ID remains unchanged, the existing notification is updated.
                NotificationManager mNotificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(maxErrorId, builder.build());
            }
        }
        // A failed condition always returns false, whichever paths above ran.
        return false;
    }

    /** Specify "exc" if the root cause is an exception and info to add more details */
    @NonNull
    public static Error createError(@Nullable Object info, @Nullable Throwable exc, boolean includeProps, boolean nonFatal) {
        String msg;
        String props = null;
        // info is turned into text by concatenation, so a null info gives an empty message rather
        // than "null".
        if (info != null) {
            msg = info + "";
        } else {
            msg = "";
        }
        // props carries one fixed entry; "<failed>" replaces it if building it throws.
        if (includeProps) {
            try {
                final String cAppProp = "app";
                props = cAppProp + " = FC";
            } catch (Throwable t) {
                Log.e("MS-ASSERT", "", t);
                props = "<failed>";
            }
        }
        // exc becomes the cause, so its stack stays attached to the report.
        return new AssrtError(msg, props, nonFatal, exc);
    }

    /**
     * Reports a non-fatal failure when condition is false, and returns condition unchanged.
     */
    public static boolean check(boolean condition, Object message)
    {
        handleAssert(condition, false, null, message);
        return condition;
    }

    public static boolean check(boolean condition)
    {
        handleAssert(condition, false, null, null);
        return condition;
    }

    /**
     * Inverted sense: this reports when condition is true, so checkSilently(list == null) reports
     * a null list. It still returns condition.
     */
    public static boolean checkSilently(boolean condition, Object message)
    {
        handleAssert(!condition, false, null, message);
        return condition;
    }

    public static boolean checkSilently(boolean condition)
    {
        handleAssert(!condition, false, null, null);
        return condition;
    }

    /**
     * Like check, but fatal, which sends the report to DialogUtils for recent builds even without
     * the reportassrt flag.
     */
    public static boolean checkFatal(boolean condition, Object message)
    {
        handleAssert(condition, true, null, message);
        return condition;
    }

    public static boolean checkFatal(boolean condition)
    {
        handleAssert(condition, true, null, null);
        return condition;
    }

    /**
     * Reports only a non-null exc, as a fatal failure with exc as the cause. It returns true
     * exactly when something was reported.
     */
    public static boolean reportException(Throwable exc)
    {
        handleAssert(exc == null, true, exc, null);
        return exc != null;
    }

    public static boolean reportException(Throwable exc, Object message)
    {
        // Always reports, even with a null exc. handleAssert(false, ...) returns false, so this
        // returns true.
        return !handleAssert(false, true, exc, message);
    }

    /**
     * Fatal counterpart of checkSilently: reports when condition is true.
     */
    public static boolean reportCondition(boolean condition)
    {
        handleAssert(!condition, true, null, null);
        return condition;
    }

    public static boolean reportCondition(boolean condition, Object message)
    {
        handleAssert(!condition, true, null, message);
        return condition;
    }

    /**** FAIL METHODS  ****/

    public static void fail(Object message)
    {
        // Unconditional fatal failure; assertFailed below is the non-fatal equivalent.
        handleAssert(false, true, null, message);
    }

    public static void fail()
    {
        handleAssert(false, true, null, null);
    }

    public static void assertFailed(Object message)
    {
        handleAssert(false, false, null, message);
    }

    public static void assertFailed()
    {
        handleAssert(false, false, null, null);
    }

    /**
     * Non-fatal counterpart of reportException(Throwable): reports only when exc is non-null and
     * returns whether it was.
     */
    public static boolean logException(Throwable exc)
    {
        handleAssert(exc == null, false, exc, null);
        return exc != null;
    }

    public static boolean logException(Throwable exc, Object message)
    {
        handleAssert(exc == null, false, exc, message);
        return exc != null;
    }

    /**
     * Reports a non-fatal failure and returns a plain AssertionError for the caller to throw, as
     * in throw Debug.newAssertionError("bad state"). The message goes into the report, not into
     * the returned error.
     */
    @NonNull
    public static Error newAssertionError(Object message)
    {
        handleAssert(false, false, null, message);
        //check failed
        return new AssertionError();
    }

    @NonNull
    public static Error newAssertionError()
    {
        handleAssert(false, false, null, null);
        //check failed
        return new AssertionError();
    }

    @NonNull
    public static Error newAssertionError(Throwable exc)
    {
        // Here exc is both the report's cause and the returned error's cause.
        handleAssert(false, false, exc, null);
        //check failed
        return new AssertionError(exc);
    }

    /**
     * Bypasses handleAssert. The non-fatal error goes to DialogUtils for any recent build without
     * checking the build flag, and a copy with props goes to logcat under MS-DEBUG when logAsserts
     * holds; no crash or notification follows.
     */
    @Deprecated
    public static void reportNonFatal(Object message)
    {
        Error t = createError(message, null, false, true);
        if (isRecentBuild())
        {
            DialogUtils.logException(t);
        }

        if (logAsserts)
            Log.e("MS-DEBUG", "", createError(message, null, true, true));
    }

    /**
     * Same as the message-only form, with exc attached as the cause.
     */
    @Deprecated
    public static void reportNonFatal(Throwable exc, Object message)
    {
        Error t = createError(message, exc, false, true);
        if (isRecentBuild())
        {
            DialogUtils.logException(t);
        }

        if (logAsserts) {
            Log.e("MS-DEBUG", "", createError(message, exc, true, true));
        }
    }

    @Deprecated
    public static void reportNonFatal(Throwable exc)
    {
        Error t = createError(null, exc, false, true);
        if (isRecentBuild())
        {
            DialogUtils.logException(t);
        }

        if (logAsserts)
            Log.e("MS-DEBUG", "", createError(null, exc, true, true));
    }

    @Deprecated
    public static void reportNonFatal()
    {
        Error t = createError(null, null, false, true);
        if (isRecentBuild())
        {
            DialogUtils.logException(t);
        }

        if (logAsserts)
            Log.e("MS-DEBUG", "", createError(null, null, true, true));
    }


    public static boolean isRecentBuild()
    {
        /* Limit to 45 days after the build time */
        return isWithinDays(45);
    }

    public static boolean isWithinDays(int numDays)
    {
        // One day is 86,400,000 ms, so 45 days is 3,888,000,000 ms. The 1000L literal makes the
        // multiplication long, so it does not overflow int.
        final long millisOfGivenDays = 24 * 60 * 60 * 1000L * numDays;
        // build time, in milliseconds since the epoch
        final long buildTime = 1633352066995L;
        // True while the time since the fixed build time is at most the window. A clock set
        // earlier than the build time gives a negative difference and also yields true.
        return System.currentTimeMillis() - buildTime <= millisOfGivenDays;
    }

    /**
     * Build flag name looked up in handleAssert.
     */
    private static final String cBuildFlag_Recordassrts = "reportassrt";

    private final static String cTestModeChannelId = "test_mode_channel";

    /**
     * Runs after isTestMode is set, because static initializers follow textual order. On API 26
     * and later, handleAssert's notifications need this channel to exist.
     */
    static
    {
        //create the channel for the test mode notifications
        if (isTestMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(cTestModeChannelId, "TEST MODE", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannels(Collections.singletonList(channel));
        }
    }

    /**** OTHER SPELLINGS USED BY CALLERS ****/

    /** Reports when the condition holds ("what a terrible failure"); returns it. */
    public static boolean wtf(boolean condition)
    {
        return checkSilently(condition);
    }

    public static boolean wtf(boolean condition, Object message)
    {
        return checkSilently(condition, message);
    }

    /**
     * Non-fatal report when exc is non-null; returns whether it was non-null.
     */
    public static boolean wtf(Throwable exc)
    {
        return logException(exc);
    }

    public static boolean wtf(Throwable exc, Object message)
    {
        return logException(exc, message);
    }

    /**
     * Same inverted sense as wtf: reports when condition is true.
     */
    public static boolean warnIf(boolean condition)
    {
        return checkSilently(condition);
    }

    public static boolean warn(boolean condition)
    {
        return checkSilently(condition);
    }

    public static boolean warn(Throwable exc)
    {
        return logException(exc);
    }

    public static boolean assrtOrBugsnag(boolean condition)
    {
        return checkSilently(condition);
    }

    public static boolean reportIfTrue(boolean condition, Object message)
    {
        return checkSilently(condition, message);
    }

    public static boolean checkSilentlyWithInfo(boolean condition, Object message)
    {
        return checkSilently(condition, message);
    }

    /** Reports when the condition fails; returns it. */
    public static boolean assrt(boolean condition)
    {
        return check(condition);
    }

    public static boolean assrt(boolean condition, Object message)
    {
        return check(condition, message);
    }

    public static boolean assertTrue(boolean condition)
    {
        return check(condition);
    }

    public static boolean assertTrue(boolean condition, Object message)
    {
        return check(condition, message);
    }

    public static boolean checkWithInfo(boolean condition, Object message)
    {
        return check(condition, message);
    }

    public static boolean checkWithMessage(boolean condition, Object message)
    {
        return check(condition, message);
    }

    public static boolean checkWithDetails(boolean condition, Object message)
    {
        return check(condition, message);
    }

    public static boolean checkValue(boolean condition, Object value)
    {
        return check(condition, value);
    }

    /**
     * Fatal exception aliases: the one-argument forms report only a non-null exc, and the
     * two-argument forms always report.
     */
    public static boolean reportError(Throwable exc)
    {
        return reportException(exc);
    }

    public static boolean reportError(Throwable exc, Object message)
    {
        return reportException(exc, message);
    }

    public static boolean report(Throwable exc)
    {
        return reportException(exc);
    }

    public static boolean report(Throwable exc, Object message)
    {
        return reportException(exc, message);
    }

    public static boolean reportExceptionWithMessage(Throwable exc, Object message)
    {
        return reportException(exc, message);
    }

    public static boolean logError(Throwable exc)
    {
        return logException(exc);
    }

    /**
     * Goes through the deprecated reportNonFatal, so the handleAssert path does not run.
     */
    public static void logNonFatal(Throwable exc)
    {
        reportNonFatal(exc);
    }

    public static void reportMessage(Object message)
    {
        reportNonFatal(message);
    }

    /** Reports a value no branch was written for. */
    public static void reportUnexpected(Object value)
    {
        // Fatal report with the value appended, such as "unexpected: 7".
        fail("unexpected: " + value);
    }

    public static void logUnexpected(Object value)
    {
        // Non-fatal counterpart of reportUnexpected.
        assertFailed("unexpected: " + value);
    }

    /** Reports a value no branch was written for, and hands back an error for the caller to throw. */
    @NonNull
    public static Error unexpectedValue(Object value)
    {
        return newAssertionError("unexpected: " + value);
    }

    /** Reports that a method meant to be overridden ran on the class of the given object. */
    public static void assertSubclass(Object obj)
    {
        // Names the runtime class of obj, or "<null>" when obj is null.
        assertFailed("not overridden for " + (obj != null ? obj.getClass().getName() : "<null>"));
    }

    /** Writes the message to the log when asserts are logged. */
    public static void log(Object message)
    {
        // Logged at warning level under MS-DEBUG; String.valueOf turns a null message into "null".
        if (logAsserts)
            Log.w("MS-DEBUG", String.valueOf(message));
    }

    /** A place for a debugger breakpoint: in test mode, logs the stack that reached it. */
    public static void debugBreak()
    {
        // The new Throwable only carries the current stack into the log; it is never thrown.
        if (isTestMode)
            Log.d("MS-DEBUG", "debugBreak", new Throwable());
    }

    /** Marks the current thread as running in test mode */
    public static void setTestMode(boolean isTestMode)
    {
        // Stores a non-null marker for true and clears it to null for false, on the calling thread
        // only.
        testModeFlag.set(isTestMode ? "yes" : null);
    }
}
