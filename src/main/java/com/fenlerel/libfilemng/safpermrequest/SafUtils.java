package com.fenlerel.libfilemng.safpermrequest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.system.Os;
import android.system.StructStatVfs;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.dialog.StorageAccessDialogs;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.IoUtils;
import com.fenlerel.util.StorageHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps file paths to SAF documents through the persisted tree permissions.
 */
public final class SafUtils
{
    /**
     * Finds the SAF document for a file among the persisted tree permissions.
     * If searchStandardVolumes is false, the volume of a tree is resolved through
     * the list of mounted volumes (or the tree name for volume root trees);
     * otherwise the volume id of the tree is matched against the path directly.
     */
    private static DocumentFile findSafFile(java.io.File file, boolean exists, boolean searchStandardVolumes)
    {
        DocumentFile ret = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return ret;

        String path = file.getAbsolutePath();

        // Trailing slash removed, so appending '/' below yields exactly one separator.
        if (path.endsWith("/"))
            path = path.substring(0, path.length()-1);

        // The document ids of the persisted tree URIs identify the volumes.
        // note: needs write permission, which should have also been requested by the user.

        Collection<DocumentFile> persistedDocFiles;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            persistedDocFiles = new ArrayList<DocumentFile>(0);
        }
        else
        {
            // Only trees with write permission are kept. Read-only grants cannot back a write.
            List<UriPermission> persistedUriPermissions = BaseApplication.get().getContentResolver().getPersistedUriPermissions();
            persistedDocFiles = new ArrayList<DocumentFile>(persistedUriPermissions.size());

            for (UriPermission uriPerm : persistedUriPermissions)
            {
                if (uriPerm.isWritePermission())
                {
                    DocumentFile df = DocumentFile.fromTreeUri(BaseApplication.get(), uriPerm.getUri());
                    persistedDocFiles.add(df);
                }
            }
        }

        StorageVolume[] volumes = null;

        for (DocumentFile df : persistedDocFiles)
        {
            // The second path segment of a tree URI is its document id, e.g. "AB12:Music". Before
            // the colon is the volume part, after it the path inside the volume, which is empty
            // for a volume root.
            String docId = df.getUri().getPathSegments().get(1);

            int sepIdx = docId.indexOf(':');
            // Ids with nothing before the colon are reported and skipped.
            if (!Debug.check(sepIdx > 0, docId))
                continue;

            String id = docId.substring(sepIdx + 1);
            String name = docId.substring(0, sepIdx);

            if (searchStandardVolumes == false)
            {
                if (id.isEmpty()) 
                {
                    // the tree is a volume root, use its name
                    name = df.getName();
                }
                else
                {
                    // The volume list is fetched once, lazily, and only for non-root trees. If it
                    // comes back null, the next tree tries again.
                    if (volumes == null)
                    {
                        StorageManager sm = (StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);
                        volumes = com.fenlerel.util.StorageHelper.getVolumeList(sm);

                        if (!Debug.check(volumes != null))
                            continue;
                    }

                    // Find the volume with the tree's uuid that contains the file
                    // and use the name of its mount folder.
                    String volumeUuid = name;
                    name = null;

                    for (StorageVolume v : volumes)
                    {
                        String lid = StorageHelper.getVolumeUuid(v);
                        if (lid == null || !lid.equals(volumeUuid))
                            continue;

                        String volPath = StorageHelper.getVolumePath(v);

                        if (volPath.endsWith("/"))
                            volPath = volPath.substring(0, volPath.length() - 1);

                        // check if the current volume contains the file
                        if ((path + "/").startsWith(volPath + "/"))
                        {
                            name = FileUtils.getFileNameFromPath(volPath);
                            break;
                        }
                    }

                    if (name == null)
                        continue; // continue searching for other persisted permits which may match the file
                }
            }

            // Example: name "AB12" and id "Music" give "/AB12/Music". A root tree gives "/AB12".
            String firstTreeSegment = (id.isEmpty()) ? ('/' + name) : ('/' + name + '/' + id);

            String treePath = firstTreeSegment + '/';
            // The segment may occur anywhere in the path, not just as a prefix. Example:
            // "/storage/AB12/Music/a.mp3" finds "/AB12/Music/" at 8, and 8 + 11 leaves "/a.mp3".
            // For the tree folder itself the rest is "".
            int idx = (path + '/').indexOf(treePath);
            
            if (idx >= 0)
            {
                // the rest of the path after the tree segment
                treePath = path.substring(idx + firstTreeSegment.length());

                ret = UriOps.createSafDocument(docId, treePath);
                // The first persisted tree that matches wins.
                break;
            }
        }
        
        return ret;
    }

    public static SafStatus getStatusForUri(Uri thePath)
    {
        SafStatus status = SafStatus.NOT_PROTECTED;
        
        // From API 23, only file paths on a removable volume are protected. Everything else is
        // NOT_PROTECTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "file".equals(thePath.getScheme()) && StorageHelper.isInUsbMap(thePath.getPath())) // a path on removable volume
        {
            if (canConvertToSaf(thePath))
            {
                status = SafStatus.CONVERSION_NEEDED;
            }
            else
            {
                status = SafStatus.REQUEST_NEEDED;
            }
        }
        
        return status;
    }

    /**
     * Safely gets the SafStatus for a specified uri.
     *
     * @param theUri The uri for which we want to get the {@link SafStatus}.
     * @param host The activity used to show the read-only message; may be null.
     * @return The SafStatus.
     */
    @TargetApi(21)
    public static SafStatus getStatusShowingDialog(final Uri theUri, final Activity host)
    {
        String writablePath = null;

        // Only file URIs are resolved. Other schemes leave writablePath null and give
        // NOT_PROTECTED.
        if ("file".equals(theUri.getScheme()))
        {
            writablePath = StorageAccessDialogs.resolveWritablePath(theUri.getPath());
        }

        SafStatus status;

        if (writablePath == null)
        {
            status = SafStatus.NOT_PROTECTED;
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            status = SafStatus.READ_ONLY;
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // API 21 and 22 have no runtime permission, so SAF access alone decides.
            if (SafUtils.canConvertToSaf(theUri))
            {
                status = SafStatus.CONVERSION_NEEDED;
            }
            else
            {
                status = SafStatus.REQUEST_NEEDED;
            }
        }
        else if(!BaseApplication.hasWriteExternalStoragePermission())
        {
            status = SafStatus.REQUEST_STORAGE_PERMISSION;
        }
        else
        {
            // Emulated storage needs only the runtime permission, not a tree.
            if (StorageHelper.isEmulated(writablePath))
            {
                status = SafStatus.NOT_PROTECTED;
            }
            else if (SafUtils.canConvertToSaf(theUri))
            {
                status = SafStatus.CONVERSION_NEEDED;
            }
            else
            {
                status = SafStatus.REQUEST_NEEDED;
            }
        }

        // The message is shown only for READ_ONLY and only when a host is given.
        if(host != null && status == SafStatus.READ_ONLY)
        {
            AlertDialog msgBox = new AlertDialog.Builder(host)
                    .setTitle(AppResources.StringIds.read_only_access)
                    .setMessage(host.getString(AppResources.StringIds.kitkat_storage_limitation, writablePath))
                    .setPositiveButton(AppResources.StringIds.close, null)
                    .create();

            DialogUtils.showDialog(msgBox);
        }

        return status;
    }

    public static boolean canConvertToSaf(Uri path)
    {
        boolean ret = (SafUtils.toDocumentFile(path) != null);
        return ret;
    }

    public static DocumentFile toDocumentFile(Uri theFilePath)
    {
        DocumentFile documentFile = null;

        // Non-file URIs always give null.
        if("file".equals(theFilePath.getScheme()))
        {
            java.io.File file = new java.io.File(theFilePath.getPath());

            // 1. Attempt to match the volume ids of the trees directly.
            // 2. If not successful, resolve the volumes through the mounted volume list.

            documentFile = findSafFile(file, false, true);
            
            if (documentFile == null)
                documentFile = findSafFile(file, false, false);
        }

        return documentFile;
    }

    /**
     * Gets storage space info about the volume holding the given file uri.
     */
    @TargetApi(23)
    public static StorageHelper.SpaceInfo getSpaceInfo(Uri uri)
    {
        // Null when no persisted tree covers the file or the stat fails.
        StorageHelper.SpaceInfo spaceInfo = null;

        Debug.check("file".equals(uri.getScheme()));
        DocumentFile df = SafUtils.toDocumentFile(uri);

        if (df != null)
        {
            BaseApplication app = BaseApplication.get();
            ParcelFileDescriptor pf = null;
            FileDescriptor fdesc;
            
            try
            {
                pf = app.getContentResolver().openFileDescriptor(df.getUri(), "r");
                fdesc = pf.getFileDescriptor();

                StructStatVfs stat = Os.fstatvfs(fdesc);
                // Both values are block counts times block size. Example: 1000 available blocks ×
                // 4096 gives 4,096,000 bytes free.
                spaceInfo = new StorageHelper.SpaceInfo(stat.f_bavail * stat.f_bsize, stat.f_blocks * stat.f_bsize);
            }
            catch (Exception e)
            {
                Debug.report(e);
            }
            finally
            {
                // Runs on every path, including when opening the descriptor threw.
                IoUtils.closeDescriptor(pf);
            }
        }
        
        return spaceInfo;
    }

}
