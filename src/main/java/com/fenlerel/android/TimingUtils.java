/*
 * Holds static timing state, capturing a debug flag and the loading thread at class load;
 * resetTimestamps sets both start and stop to the current System.nanoTime().
 */
package com.fenlerel.android;

import com.fenlerel.debug.DebugFlags;

public final class TimingUtils
{
	private static final boolean traceEnabled = DebugFlags.TRACE_UTILS_LOGS.initUserFlags();
	private static final Thread mainThread = Thread.currentThread();
	private static double startNanos;
	private static double stopNanos;

	public static void resetTimestamps()
	{
		stopNanos = startNanos = System.nanoTime();
	}
}
