/*
 * Lists a folder reached through a Storage Access Framework document tree and builds its
 * breadcrumb path. buildLocationPath turns a tree URI into a root entry labelled with a volume
 * name, followed by one entry per path segment. Name checks and folder creation use DocumentFile
 * lookups on the current URI, and the listing comes from a UriListLoader. While resumed, the
 * fragment listens for storage changes. When the mounted tree's root document no longer exists, it
 * navigates back to the root location.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import app.storage.volumes.VolumeInfo;
import app.storage.volumes.StorageVolumeManager;
import app.storage.volumes.StorageChangeListener;
import app.ribbon.viewoptions.DirLoader;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.prinevan.FileHelpers;
import e.k.p0.p3.uriloader.UriListLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DocumentFileFragment extends DirFragment implements StorageChangeListener {

    /**
     * The label is chosen in this order: a StorageVolume whose UUID equals the volume id (Nougat
     * and later), then a storage root whose file key contains the id, and finally the raw volume
     * id.
     */
    public static List<LocationInfo> buildLocationPath(Uri uri) {
        ArrayList<LocationInfo> locations = new ArrayList<>();

        String guid = FileManagerUtils.getTreeDocumentId (uri);
        String volumeId = UriOps.getVolumeId (guid);

        String volumeLabel;
        // The shared volumes map is iterated while holding the StorageVolumeManager class lock.
        synchronized (StorageVolumeManager.class) {
            String label = null;
            // storage volume uuids are only looked up from Nougat on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (VolumeInfo vi : StorageVolumeManager.volumes.values()) {
                    final StorageVolume sv = vi.volume;
                    if (sv !=null && volumeId.equals (sv.getUuid ())) {
                        label = vi.name;
                        break;
                    }
                }
            }
            volumeLabel = label;
        }

        if (volumeLabel == null) {
            // search the local storage paths for volume name, use it as label
            for (FileEntry fe : FileHelpers.getStorageRoots()) {
                // contains matches substrings, so the first root whose key includes the volume id
                // supplies the label, taken from its parent id.
                if (fe.getFileKey().contains(volumeId)) {
                    volumeLabel = fe.getParentId();
                    break;
                }
            }
        }


        Uri mountPointUri = FileManagerUtils.getMountPointUri (uri);

        if (volumeLabel == null)
            volumeLabel = volumeId;

        LocationInfo root = new LocationInfo(volumeLabel, mountPointUri);
        locations.add(root);
        
        String location = FileManagerUtils.getRelativePath (uri);

        String[] tokens = location.split(Pattern.quote(File.separator));
        String path = "";
        for (String t : tokens) {
            if (!TextUtils.isEmpty(t)) {
                if (TextUtils.isEmpty(path)) {
                    path = t;
                } else {
                    path = path + File.separator + t;
                }
                String debug = "converting: " + mountPointUri + "," + path;
                Uri tokenUri = mountPointUri;
                // When there is no mount point URI, every segment entry keeps a null URI.
                if (mountPointUri!=null) {
                    tokenUri = Uri.parse("storage:" + mountPointUri.getEncodedSchemeSpecificPart());
                    if (!TextUtils.isEmpty(path)) {
                        tokenUri = Uri.withAppendedPath (tokenUri, "\ue000" + path);
                    }
                }
                LocationInfo token = new LocationInfo(t, tokenUri);
                locations.add(token);
            }
        }
        return locations;
    }


    @Override
    public List<LocationInfo> getLocations() {
        return buildLocationPath (getUri ());
    }
    @Override
    public boolean isNameAvailable(@Nullable Uri parentUri, String name, @Nullable boolean[] isDirArray) {
        // Looks only inside the current folder at getUri(). If a child with the same name exists
        // and isDirArray is given, its first slot records whether that child is a directory.
        DocumentFile df = FileManagerUtils.getDocumentFile (getUri (), null);
        DocumentFile inSameFolder = df.findFile (name);
        boolean exists = (inSameFolder != null);
        if (exists && isDirArray != null)
            isDirArray[0] = inSameFolder.isDirectory ();
        return !exists;
    }
    @Override
    public void onStorageChanged() {
        // The subtree counts as gone unless the current mount point's tree URI resolves and its
        // document exists; a null tree URI also counts as gone.
        boolean currentSubtreeNotExists = true;

        Uri treeUri = FileManagerUtils.getTreeUri(FileManagerUtils.getMountPointUri (getUri ()));
        if (treeUri!=null) {
            DocumentFile doc = FileManagerUtils.getDocumentFile(treeUri, null);
            if (doc.exists()) {
                currentSubtreeNotExists = false;
            }
        }

        if (currentSubtreeNotExists) {

            // Posting through BaseApplication.mainHandler runs the navigation on that handler's
            // thread, whichever thread reported the change.
            BaseApplication.mainHandler.post( () -> {
                container.navigateTo(FileEntry.rootUri,null,null);
            });
        }
    }

    @Override
    public String resolveName(String parent, String desiredName) {
        return "OTG";
    }

    @Override
    public int getEmptyStringRes() {
        return R.string.empty_folder;
    }
    @Override
    public void createFolder(String newName) throws Exception {
        DocumentFile df = FileManagerUtils.getDocumentFile (getUri (), null);
        DocumentFile child = df.findFile (newName);
        if (child != null)
            throw new FileAlreadyExistsException(child.isDirectory());
        DocumentFile created = df.createDirectory (newName);
        if (created == null) {
            throw new Message(BaseApplication.getFormattedString(R.string.cannot_create_folder, newName), false, false);
        }

        reloadAt(null, new DocumentFileEntry(created, getUri ()).getUri());

        String debug = "created folder in " + getUri() + " = " + created.getUri ();

    }
    @Override
    public void inflateMenu(Menu menu) {
        super.inflateMenu (menu);
        updateNewFileMenu(menu, true);
    }

    @Override
    public void onPause() {

        super.onPause ();
        // Together with onResume, this limits storage-change handling to the time between resume
        // and pause.
        StorageVolumeManager.removeStorageChangeListener(this);
    }
    @Override
    public void onResume() {

        super.onResume ();
        StorageVolumeManager.addStorageChangeListener (this);

    }

    @Override
    public DirLoader createLoader() {
        // Each call builds a fresh loader bound to the current URI.
        return new UriListLoader (getUri ());
    }
}
