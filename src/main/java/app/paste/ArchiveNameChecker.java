/*
 * Reports whether the folder at archiveUri holds an entry whose name equals the given name,
 * ignoring case. The folder is listed again on every call, and the first match returns at once.
 */
package app.paste;

import android.net.Uri;

import app.accounts.files.FileEntry;
import app.backup.FileOps;

public class ArchiveNameChecker implements NameMatcher {

    public Uri archiveUri;

    public ArchiveNameChecker(Uri uri) {
        this.archiveUri = uri;
    }

    @Override
    public boolean matchesName(String name) {
        try {
            FileEntry[] entries = FileOps.enumFolder(archiveUri, false, null);
            for (FileEntry f : entries) {
                if (f.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure while listing, including errors, is logged and counts as no match.
            e.printStackTrace();
        }
        return false;
    }
}
