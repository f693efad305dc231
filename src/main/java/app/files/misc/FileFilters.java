/*
 * Decides whether a file entry or a bare file name should be listed. passesFilter runs
 * passesBasicChecks, which rejects null entries and empty unpinned ones and then delegates to
 * isNameVisible. After that, passesFilter applies an extension filter to non-root entries.
 * isVisible and isVisibleFile are fixed-argument shortcuts over the same checks. Dot-name
 * visibility depends on both the showHidden argument and the global HiddenFilesSettings switch.
 */
package app.files.misc;

import android.text.TextUtils;

import com.fenlerel.libfilemng.filters.FileExtFilter;

import app.about.HiddenFilesSettings;
import app.accounts.files.FileEntry;
import app.files.FileUtils2;

import java.io.File;

public class FileFilters {

    public static boolean isVisible(final FileEntry fileEntry,
                                    final FileExtFilter fileExtFilter) {
        return passesFilter(fileEntry, fileExtFilter, false);
    }

    public static boolean passesFilter(final FileEntry fileEntry,
                                       final FileExtFilter filter,
                                       final boolean showHidden) {
        if (!passesBasicChecks(fileEntry, showHidden)) {
            return false;
        }
        // Root entries skip the extension filter entirely once they pass the basic checks.
        if (fileEntry.isRoot()) {
            return true;
        }
        if (filter == null) {
            return true;
        } else {
            // Only a match index above 0 counts as a match, so 0 and negative indices reject the
            // entry.
            return filter.getMatchIndex(fileEntry.getTag2()) > 0;
        }
    }

    public static boolean passesBasicChecks(final FileEntry fileEntry,
                                            final boolean showHidden) {
        if (fileEntry == null) {
            return false;
        }
        if (fileEntry.isEmpty2() && !fileEntry.isPinned()) {
            return false;
        }
        // The entry's isRoot value is passed as the folder flag, so folder-name rules apply to
        // roots and extension rules apply to every other entry. No extension filter is used at
        // this stage.
        if (!isNameVisible(fileEntry.getName(), fileEntry.isRoot(), null, showHidden)) {
            return false;
        }
        return true;
    }

    public static boolean isVisibleFile(final File file) {
        // Every File is treated as a folder here, so only the folder-name rules apply. An
        // unreadable file is rejected before its name is checked.
        return file.canRead() && isNameVisible(file.getName(), true, null, false);
    }

    public static boolean isNameVisible(final String name, final boolean isFolder,
                                        final FileExtFilter filter, final boolean showHidden) {
        // A null or empty name is treated as visible rather than rejected.
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        // A dot name is hidden only when showHidden is false and the global setting is also off.
        // For example, ".cache" with showHidden false is hidden unless
        // HiddenFilesSettings.isShowHiddenEnabled() returns true.
        if (name.charAt(0) == '.' && !showHidden) {
            if (!HiddenFilesSettings.isShowHiddenEnabled()) {
                return false;
            }
        }
        if (isFolder) {
            if (name.startsWith("_FileCommanderFolder_") || name.equalsIgnoreCase(
                    ".file_commander_files_do_not_delete")) {
                return false;
            }
        } else {
            final String upperCase = FileUtils2.getFileExtension(name);
            // The FC comparison ignores case, but the filter receives the extension exactly as
            // getFileExtension returns it.
            if (upperCase.equalsIgnoreCase("FC")) {
                return false;
            }
            if (filter != null && filter.getMatchIndex(upperCase) <= 0) {
                return false;
            }
        }
        return true;
    }
}
