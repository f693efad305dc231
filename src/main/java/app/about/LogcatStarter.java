/*
 * Starts capturing logcat into a new temp file in the public Downloads folder. The file and the
 * process are stored on the recorder, and its logging flag is turned on.
 */
package app.about;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class LogcatStarter implements Runnable {
    public final LogcatRecorder owner;

    public LogcatStarter(LogcatRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.file = File.createTempFile("logcat_", ".dump",
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS));
            try {
                // The log buffer is cleared first so the dump starts from here; if either command
                // fails, logging stays off.
                owner.process = Runtime.getRuntime().exec("logcat -c");
                owner.process = Runtime.getRuntime().exec(
                        "logcat -f " + owner.file);
                owner.logging = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception exc) {
        }
    }
}
