/*
 * Interface exposing a report source as a File and a name.
 */
package app.errorreport;

import java.io.File;

public interface ReportSource {
    File getFile();
    String getName();
}
