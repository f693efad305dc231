/*
 * Routes file operations on java.io.File paths either through plain java.io or through Storage
 * Access Framework DocumentFile handles, depending on the SafStatus that resolveStatus computes.
 * getStatus feeds each operation's switch; for CONVERSION_NEEDED, getDocumentFile maps the path
 * onto a persisted writable tree grant through findPersistedUri, and the DocumentFile then does
 * the work. Statuses an operation does not handle end in false or an IOException. The static
 * primaryProbed and primaryExcluded flags cache, across all calls, whether granted "primary" trees
 * are skipped.
 */
package app.files.saf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.about.util.MimeUtils;
import app.core2.BaseApplication;
import app.share.picker.DeviceUtils;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.ImageFileUtils;
import app.helpers.AppHelpers;
import app.files.FileUtils2;
import app.storage.volumes.StorageVolumeManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SafFiles {

    /**
     * True when the configured target_name contains either substring; resolveStatus then ignores
     * television mode and treats ungranted external paths as NOT_PROTECTED instead of
     * REQUEST_NEEDED.
     */
    public static final boolean restrictedTarget = ActivityUtils.getConfigString("target_name").contains("boardmaker")
            || ActivityUtils.getConfigString("target_name").contains("panelmaker");

    /**
     * NOT_PROTECTED uses File.createTempFile and CONVERSION_NEEDED creates the file through the
     * directory's DocumentFile; any other status throws IOException.
     */
    public static File createTempFile(@NonNull String prefix, @Nullable String suffix, @NonNull File directory) throws IOException {
        SafStatus safStatus = getStatus(directory);
        switch (safStatus) {
            case NOT_PROTECTED:
                File fileFallback = File.createTempFile(prefix, suffix, directory);
                return fileFallback;
            case CONVERSION_NEEDED:
                String mimeType = MimeUtils.getMimeType(suffix);
                DocumentFile parent = getDocumentFile(directory);
                if (parent == null) {
                    throw new IOException(directory + "/" + prefix);
                }

                // Names are prefix, absolute random long and suffix, so "tmp" and ".txt" can give
                // "tmp4821...txt"; after 25 names that already exist the method gives up with an
                // IOException.
                Random random = new Random();
                final int TEMP_ATTEMPTS = 25;

                for (int i = 0; i < TEMP_ATTEMPTS; ++i) {
                    String name = AppHelpers.newBuilder(prefix).append(Math.abs(random.nextLong())).append(suffix).toString();

                    // Existence is checked through java.io, which read access allows, while
                    // creation below must go through the grant.
                    File fileShortcut = new File(directory, name);
                    if (fileShortcut.exists()) {
                        continue;
                    }

                    if (parent.createFile(mimeType, name) == null) {
                        throw new IOException(fileShortcut + "");
                    }

                    // The caller gets a plain File for the created document; later writes to it
                    // need openOutputStream rather than FileOutputStream.
                    return fileShortcut;
                }
                throw new IOException(directory + "/" + prefix);
        }
        throw new IOException(directory + "/" + prefix);
    }

    /**
     * REQUEST_NEEDED can still read, so java.io answers; READ_ONLY, REQUEST_STORAGE_PERMISSION and
     * any other status report false whether or not the file is there.
     */
    public static boolean exists(File file) {
        SafStatus safStatus = getStatus(file);

        switch (safStatus) {
            case NOT_PROTECTED:
            case REQUEST_NEEDED:
                return file.exists();
            case CONVERSION_NEEDED:
                DocumentFile documentFile = getDocumentFile(file);
                if (documentFile != null) {
                    return documentFile.exists();
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Only "file" URIs are mapped; any other scheme gives null.
     */
    public static DocumentFile fromFileUri(Uri uri) {
        if (!"file".equals(uri.getScheme())) return null;
        return getDocumentFile(new File(uri.getPath()));
    }

    @Nullable
    public static DocumentFile getDocumentFile(File file) {
        // The first pass uses the tree's volume id itself as the top path segment, which matches
        // paths such as /storage/<volume id>/... without querying StorageManager.
        DocumentFile docFile = findPersistedUri(file, false, true);
        if (docFile != null)
            return docFile;

        // Retry, this time resolving the tree's volume to its mount path
        return findPersistedUri(file, false, false);
    }

    /**
     * Looks through the persisted writable tree URI grants for one that covers <code>file</code>.
     *
     * @return a writeable document file handle representing the <code>file</code>
     * or null if no such document file permission was granted by the user
     */
    @Nullable
    public static DocumentFile findPersistedUri(File file, boolean tryToSearchDocumentFile,
                                                 boolean allowRecoveryAlgorithm) {
        // DocumentFile.fromTreeUri needs API 21, so older devices never get a document file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;

        // Dropping a trailing slash lets the later path + "/" comparisons add exactly one
        // separator.
        String absolutePathExpected = file.getAbsolutePath();
        if (absolutePathExpected.endsWith("/")) {
            absolutePathExpected = AppHelpers.substringWithoutEnd(absolutePathExpected, 1, 0);
        }

        // -- TREE LIST --
        List<UriPermission> uriPermissions = BaseApplication.get().getContentResolver()
                .getPersistedUriPermissions();
        ArrayList<DocumentFile> treeFiles =
                new ArrayList<>(uriPermissions.size()); // may be smaller
        for (UriPermission uriPermission : uriPermissions) {
            // Read-only grants cannot back writes, so they are skipped.
            if (!uriPermission.isWritePermission()) continue;

            Uri uri = uriPermission.getUri();
            boolean isTreeURI = FileOps.isExternalStorageDocument(uri, true) &&
                    uri.getPathSegments().size() >= 2 &&
                    "tree".equals(uri.getPathSegments().get(0));
            if (isTreeURI) {
                treeFiles.add(DocumentFile.fromTreeUri(BaseApplication.get(),
                        uriPermission.getUri()));
            }
        }

        // -- FILE TO DOCUMENT LOOP --
        // Go through the granted trees and return the document of the first
        // tree that covers the file.
        List<StorageVolume> volumes = null;
        for (DocumentFile treeFile : treeFiles) {
            // The tree document id has the form "<volume>:<relative path>", for example
            // "1234-ABCD:DCIM" or "primary:" for a volume root.
            String treeDocumentUUID = treeFile.getUri().getPathSegments().get(1);

            int index = treeDocumentUUID.indexOf(':');
            // Processing continues only when Debug.check accepts a colon after a non-empty volume
            // part; path and volume are split at that first colon.
            if (Debug.check(index > 0, treeFile.getUri())) {
                String path = treeDocumentUUID.substring(index + 1);
                String volumeUuid = treeDocumentUUID.substring(0, index);

                if (volumeUuid.equals("primary")) {
                    Uri uri = treeFile.getUri();
                    // The primary tree is probed once by opening it and resolving its real path;
                    // if that path is internal storage, every primary tree is skipped from then
                    // on. A failed open leaves primaryProbed false, so the probe repeats on the
                    // next call.
                    if (!primaryProbed) {
                        try (ParcelFileDescriptor fd = BaseApplication.get().getContentResolver().openFileDescriptor(uri, "r")) {
                            String expectedPath = FileOps.resolveRealPath(null, fd);
                            if (expectedPath != null && StorageVolumeManager.isInternalStorage(expectedPath)) {
                                primaryExcluded = true;
                            }

                            primaryProbed = true;
                        } catch (FileNotFoundException e) {
                            // ignore
                        } catch (IOException e) {
                            // ignore
                        }
                    }
                    if (primaryExcluded) {
                        continue;
                    }
                }

                String name;
                // In the first pass the volume id stands in for the directory name; the second
                // pass looks up the real mount path.
                if (allowRecoveryAlgorithm) {
                    name = volumeUuid;
                } else {
                    // SAF Path Resolver
                    if (!path.isEmpty()) {
                        // Storage volumes are loaded at most once per call and only when a
                        // non-root tree needs them.
                        if (volumes == null) {
                            StorageManager sm = (StorageManager)
                                    BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);

                            volumes = StorageVolumeManager.getStorageVolumes(sm);
                        }

                        String volumePath = null;
                        // Looks for a volume with this UUID whose mount path contains the file;
                        // volumePath is reset to null for every volume that fails, so null after
                        // the loop means no match and the tree is skipped.
                        for (StorageVolume volume : volumes) {
                            if (!volumeUuid.equals(volume.getUuid())) {
                                continue;
                            }

                            volumePath = StorageVolumeManager.getVolumePath(volume);
                            if (volumePath != null) {
                                if (volumePath.endsWith("/")) {
                                    volumePath = AppHelpers.substringWithoutEnd(volumePath, 1, 0);
                                }

                                // Both sides end in "/" so /storage/AB does not match a file under
                                // /storage/ABC.
                                if (AppHelpers.concatStrings(absolutePathExpected, "/")
                                        .startsWith(volumePath + "/")) {
                                    break;
                                }
                            }
                            volumePath = null;
                        }
                        if (volumePath == null) {
                            continue;
                        }

                        // The mount path's last segment becomes the name, e.g. /storage/1234-ABCD
                        // gives "1234-ABCD".
                        name = FileUtils2.getFileName(volumePath);
                    } else {
                        // A root tree uses its own display name as the top segment.
                        name = treeFile.getName();
                    }
                }

                // When asked, root trees are skipped; both calls in getDocumentFile pass false.
                if (tryToSearchDocumentFile && path.isEmpty()) {
                    continue;
                }

                String documentPath = AppHelpers.concatStrings("/", name);
                if (!path.isEmpty()) {
                    documentPath = AppHelpers.concatThreeStrings(documentPath, "/", path);
                }

                // Finds the first place in the file path where /name/path appears followed by a
                // slash, not necessarily at its start. Example: file /storage/1234-ABCD/DCIM/a.jpg
                // and tree "1234-ABCD:DCIM" give documentPath /1234-ABCD/DCIM found at index 8.
                int insertIndex = AppHelpers.concatStrings(absolutePathExpected, "/")
                        .indexOf(documentPath + "/");
                if (insertIndex < 0) {
                    // path differs
                    continue;
                }

                int documentPathIndex = insertIndex;
                // Continuing the example, substring(8 + 15) is "/a.jpg"; the tree root itself
                // gives an empty relative path. The first tree that covers the file wins, in the
                // order the grants were listed.
                String relativePath = absolutePathExpected.substring(
                        documentPathIndex + documentPath.length());
                DocumentFile result = FileOps.createTreeDocumentFile(treeDocumentUUID, relativePath);
                return result;
            }
        }

        return null;
    }

    /**
     * Shared by all callers and never reset here, so the primary probe result holds for the life
     * of the process.
     */
    public static boolean primaryProbed;
    public static boolean primaryExcluded;

    // -- FILE OPERATIONS --
    public static boolean mkdirs(File file) {
        // Missing ancestors are created first by recursion, then the last segment is created as a
        // directory through the parent's grant; no status check is made, and a parent no grant
        // covers gives false.
        File parent = file.getParentFile();
        if (!parent.exists() && !mkdirs(parent)) {
            return false;
        }

        DocumentFile documentParent = getDocumentFile(parent);
        if (documentParent != null) {
            String name = file.getName();
            DocumentFile newFile = documentParent.createDirectory(name);
            return newFile != null;
        }
        return false;
    }

    /**
     * CONVERSION_NEEDED mirrors File.mkdir by returning false when the path already exists;
     * statuses other than the two handled give false.
     */
    public static boolean mkdir(File file) {
        SafStatus safStatus = getStatus(file);
        switch (safStatus) {
            case NOT_PROTECTED:
                return file.mkdir();
            case CONVERSION_NEEDED:
                if (file.exists()) {
                    return false;
                }

                DocumentFile documentParent = getDocumentFile(file.getParentFile());
                if (documentParent != null) {
                    String name = file.getName();
                    DocumentFile newFile = documentParent.createDirectory(name);
                    return newFile != null;
                }
                return false;
        }
        return false;
    }

    /**
     * Mind that here <code>file</code> is the file that is renamed. The <code>newName</code>
     * is only the name, not the whole path!
     */
    public static boolean renameFile(File file, String newName) {
        // In the SAF branch both the source and the target path must resolve through a grant.
        // Success requires the source to be gone afterwards and the target's fingerprint to equal
        // the source's fingerprint taken before the rename.
        SafStatus safStatus = getStatus(file);

        switch (safStatus) {
            case NOT_PROTECTED:
                File parent = file.getParentFile();
                return file.renameTo(new File(parent, newName));
            case CONVERSION_NEEDED:
                DocumentFile whatIwant = getDocumentFile(file);
                DocumentFile whatIwantToo = getDocumentFile(file);
                if (whatIwant == null || whatIwantToo == null) {
                    return false;
                }

                // The target shares the source's parent; newName is only a name.
                final File safFile = new File(file.getParentFile(), newName);

                DocumentFile whatIwant3 = getDocumentFile(safFile);
                if (whatIwant3 == null) {
                    return false;
                }

                // Fingerprint of the source before renaming, compared with the target's
                // afterwards.
                long before = fingerprint(whatIwant);

                // An existing target other than the file itself is removed before the rename; if it
                // survives the delete, nothing is renamed.
                if (whatIwant3.exists() && !newName.equalsIgnoreCase(file.getName())) {
                    // DROP EXISTING
                    whatIwant3.delete();
                    if (whatIwant3.exists()) {
                        return false; // ^ FAIL
                    }
                }

                try {
                    // RENAME
                    whatIwantToo.renameTo(newName);
                } catch (Throwable thr) {
                    // Rename failures are only reported; the checks below decide the result.
                    Debug.reportException(thr);
                }

                // Double check the old file and the new one
                if (whatIwant.exists()) {
                    return false;
                }

                // whatIwant3 was resolved from the new path, so after the rename it refers to the
                // moved document; a missing target fingerprints as 0 and fails the comparison.
                long after = fingerprint(whatIwant3);
                return before == after;
        }
        return false;
    }

    public static boolean hasDocumentFile(Uri uri) {
        DocumentFile documentFile = fromFileUri(uri);
        return documentFile != null;
    }

    /**
     * No activity is passed, so no read-only dialog is shown.
     */
    public static SafStatus getStatus(File file) {
        return resolveStatus(Uri.fromFile(file), null);
    }

    /**
     * NOT_PROTECTED writes directly and CONVERSION_NEEDED writes through the document's URI; any
     * other status throws an IOException without a message.
     */
    public static OutputStream openOutputStream(File file) throws IOException {
        SafStatus safStatus = getStatus(file);

        switch (safStatus) {
            case NOT_PROTECTED:
                return new FileOutputStream(file);
            case CONVERSION_NEEDED:
                DocumentFile documentFile;
                // A new file needs an existing parent with a grant; it is created with the MIME
                // type derived from its name.
                if (file.exists()) {
                    documentFile = getDocumentFile(file);
                } else {
                    File parent = file.getParentFile();
                    if (parent == null || !parent.exists()) {
                        throw new IOException(file + "");
                    }

                    DocumentFile parentDocument = getDocumentFile(parent);
                    if (parentDocument == null) {
                        throw new IOException(file + "");
                    }

                    String name = file.getName();
                    String mimeType = MimeUtils.getMimeType(name);
                    documentFile = parentDocument.createFile(mimeType, name);
                }

                if (documentFile == null) {
                    throw new IOException(file + "");
                }

                Uri treeUri = documentFile.getUri();
                OutputStream os = ImageFileUtils.openOutputStream2(treeUri);
                if (os == null) {
                    throw new IOException(file + "");
                }
                return os;
        }

        throw new IOException();
    }

    /**
     * Determines how writes to the given uri have to be done; when an activity is given
     * and the location is read only, a dialog explaining it is shown.
     */
    @TargetApi(21)
    public static SafStatus resolveStatus(Uri uri, @Nullable Activity activity) {
        // Only "file" URIs whose path resolveWritablePath accepts get a path; the checks below run
        // in order and the first match wins.
        SafStatus safStatus;
        String path = null;

        if ("file".equals(uri.getScheme())) {
            String absolutPath = uri.getPath();
            path = FileManagerUtils.resolveWritablePath(absolutPath);
        }

        if ("account".equals(uri.getScheme())) {
            if (!FileOps.AccountUtils.writeSupported(uri)) {
                safStatus = SafStatus.READ_ONLY;
            } else
                safStatus = SafStatus.NOT_PROTECTED;
        } else if (FileOps.isArchiveUri(uri)) {
            safStatus = SafStatus.READ_ONLY;
        } else if (path != null) {
            // Below API 21, or in television mode unless restrictedTarget is set, local paths are
            // read only.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                    (DeviceUtils.isTelevisionMode() && !restrictedTarget)) {
                safStatus = SafStatus.READ_ONLY;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // On API 21 and 22 no runtime permission exists, so only the presence of a tree
                // grant matters.
                safStatus = hasDocumentFile(uri) ? SafStatus.CONVERSION_NEEDED : SafStatus.REQUEST_NEEDED;
            } else {
                // From API 23 the storage permission comes first; internal storage then needs
                // nothing more, other volumes need a grant unless restrictedTarget is set.
                if (BaseApplication.hasStoragePermission()) {
                    if (StorageVolumeManager.isInternalStorage(path)) {
                        safStatus = SafStatus.NOT_PROTECTED;
                    } else {
                        safStatus = hasDocumentFile(uri) ? SafStatus.CONVERSION_NEEDED : (restrictedTarget ?
                                SafStatus.NOT_PROTECTED : SafStatus.REQUEST_NEEDED);
                    }
                } else {
                    safStatus = SafStatus.REQUEST_STORAGE_PERMISSION;
                }
            }
        } else {
            // Non-file URIs that are neither account nor archive URIs, and file paths
            // resolveWritablePath rejects, are treated as freely writable.
            safStatus = SafStatus.NOT_PROTECTED;
        }

        // The dialog includes the path when one was resolved and a generic message otherwise.
        if (activity != null && safStatus == SafStatus.READ_ONLY) {
            String message;
            if (path != null)
                message = BaseApplication.get().getString(R.string.kitkat_storage_limitation, path);
            else
                message = BaseApplication.get().getString(R.string.no_write_permissions_for_file_no_args);
            DialogUtils.showDialog(new AlertDialog.Builder(activity)
                    .setTitle(R.string.read_only_access)
                    .setMessage(message)
                    .setNegativeButton(R.string.close, null)
                    .create());
        }
        return safStatus;
    }


    /**
     * Both factors carry +1 so a zero timestamp, zero length or empty directory does not force the
     * product to 0, which is reserved for a missing document; e.g. lastModified 1000 and length 99
     * give 1001 * 100 = 100100.
     */
    public static long fingerprint(DocumentFile whatIwant) {
        if (!whatIwant.exists())
            return 0L;

        if (whatIwant.isDirectory()) {
            return (whatIwant.lastModified() + 1) *
                    (whatIwant.listFiles().length + 1);
        } else {
            return (whatIwant.lastModified() + 1) * (whatIwant.length() + 1);
        }
    }

    /**
     * OutputStreamWriter uses the platform default charset; closing the writer also closes the
     * stream.
     */
    public static void writeString(File file, String str) throws IOException {
        try (OutputStream outputStream = openOutputStream(file)) {
            try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream)) {
                outputStreamWriter.write(str);
            }
        }
    }

    /**
     * Unlike resolveStatus this judges readability: non-file URIs, null paths, devices below API
     * 23 and unknown volumes give NOT_PROTECTED, as does any readable file.
     */
    public static SafStatus getProtectionStatus(Uri uri) {
        SafStatus safStatus = SafStatus.NOT_PROTECTED;

        String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && !Debug.checkSilently(path == null)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !StorageVolumeManager.isKnownVolume(path)) {
                return safStatus;
            }

            File file = new File(path);
            if (file.canRead()) {
                return safStatus;
            }

            // An unreadable file on internal storage points to the missing storage permission;
            // elsewhere a tree grant decides between CONVERSION_NEEDED and REQUEST_NEEDED.
            if (StorageVolumeManager.isInternalStorage(file.getPath())) {
                return SafStatus.REQUEST_STORAGE_PERMISSION;
            }

            DocumentFile documentFile = fromFileUri(uri);
            return documentFile != null ? SafStatus.CONVERSION_NEEDED : SafStatus.REQUEST_NEEDED;
        }
        return safStatus;
    }
}
