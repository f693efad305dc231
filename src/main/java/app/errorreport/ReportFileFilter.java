/*
 * Filename filter accepting any entry whose name starts with error_report_, whatever the
 * directory.
 */
package app.errorreport;

import java.io.File;
import java.io.FilenameFilter;

public final class ReportFileFilter implements FilenameFilter {

    public ReportFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("error_report_");
    }
}
