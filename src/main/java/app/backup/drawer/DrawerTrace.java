package app.backup.drawer;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start-up time marks of the browser: each mark keeps the milliseconds since the process started
 * (since the first mark before Android N) and writes them to the debug log.
 */
public final class DrawerTrace {
	public static final String TAG = "DrawerTrace";
	public static final Map<String, Long> marks = new LinkedHashMap<>();
	private static long firstMark = -1;

	private DrawerTrace() {
	}

	public static synchronized long mark(String name) {
		long now = SystemClock.elapsedRealtime();
		long start;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			start = Process.getStartElapsedRealtime();
		} else {
			if (firstMark < 0)
				firstMark = now;
			start = firstMark;
		}
		long elapsed = now - start;
		marks.put(name, elapsed);
		Log.d(TAG, name + ": " + elapsed + " ms");
		return elapsed;
	}
}
