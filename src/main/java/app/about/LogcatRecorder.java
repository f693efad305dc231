/*
 * Shared logging state set by LogcatStarter; log writes a debug line only while logging is on.
 */
package app.about;

import android.util.Log;

import java.io.File;

public class LogcatRecorder {
	public static final LogcatRecorder instance = new LogcatRecorder();

	public boolean logging;

	public File file;

	public Process process;

	public static void log(String message) {
		if (instance.logging) {
			Log.println(Log.DEBUG, "PAYMENTS", message);
		}
	}
}
