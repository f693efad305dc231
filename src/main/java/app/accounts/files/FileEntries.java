/*
 * Static helpers that take a FileEntry and answer questions about it through its interface
 * methods. getTypeName reports the simple name of the runtime class. getNameWithoutExtension trims
 * the extension that FileUtils2 finds, unless the entry is a root. isContainerLike treats
 * directories and containers alike. The class keeps no state of its own.
 */
package app.accounts.files;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.office.exceptions.DownloadQuotaExceededException;

import app.files.FileUtils2;

import java.io.IOException;

public final class FileEntries {
    @NonNull
    public static FileEntry withIndex(FileEntry entry, int index) {
        return entry;
    }

    @NonNull
    public static String getTypeName(FileEntry entry) {
        // Uses the runtime class, so different FileEntry implementations give different names, and
        // an anonymous class gives an empty string.
        return entry.getClass().getSimpleName();
    }

    @NonNull
    public static String getNameWithoutExtension(FileEntry entry) {
        String name = entry.getName();
        // A root returns its name whole, so a root whose name contains a dot keeps that part.
        if (entry.isRoot())
            return name;
        String lExt = FileUtils2.getExtensionWithDot(name);
        // Cuts off as many trailing characters as the extension has, dot included. For
        // "report.docx", if FileUtils2 returns ".docx" (5 characters), the result is "report". An
        // empty extension leaves the name unchanged.
        return name.substring(0, name.length() - lExt.length());
    }

    @Nullable
    public static String getOwnerName(FileEntry entry) {
        return null;
    }

    public static boolean isContainerLike(FileEntry entry) {
        // True when either flag is set, so callers can handle folders and container entries the
        // same way.
        return entry.isDirectory() || entry.isContainer();
    }

    public static void clearCache(FileEntry entry) {

    }

    public static long getSize(FileEntry entry) {
        return 0;
    }

    public static void setTimestamp(FileEntry entry, long timestamp) {

    }

    @Nullable
    public static Uri resolveRetryUri(@Nullable FileEntry entry, Throwable e) throws DownloadQuotaExceededException {
        return null;
    }

    public static void onRefresh(FileEntry entry) {
    }

    public static long getLastModified(FileEntry entry) {
        return 0;
    }

    public static boolean isHidden(FileEntry entry) {
        return false;
    }

    public static void updateFileInfo(FileEntry entry, String name, String mimeType, long timestamp) {
    }

    public static boolean isReadOnly(FileEntry entry) {
        return false;
    }

    public static long getUsedSpace(FileEntry entry) {
        return 0;
    }

    public static long getFreeSpace(FileEntry entry) {
        return 0;
    }

    public static long getTotalSpace(FileEntry entry) {
        return 0;
    }

    @Nullable
    public static ParcelFileDescriptor openFileDescriptor(@Nullable FileEntry entry, String mode) throws IOException {
        return null;
    }

    public static boolean isLocked(FileEntry entry) {
        return false;
    }

    @Nullable
    public static String getParentName(FileEntry entry) {
        return null;
    }

    public static void setSelected(FileEntry entry, boolean selected) {
    }

    public static void setDuration(FileEntry entry, long duration) {
    }
}
