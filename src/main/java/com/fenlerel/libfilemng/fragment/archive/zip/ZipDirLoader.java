/*
 * Lists one directory inside a zip archive for a list loader, and reloads whenever storage is
 * mounted or changes while loading is active. The constructor turns the given Uri into a "zip"
 * Uri. loadData2 gets the archive from ZipFileCache and may extend the Uri with the path held in
 * c_3. loadEntries then turns the children of the tree node named by path segment 2 into list
 * entries. findEntry resolves a single Uri to one entry in the same way. The storage listener is
 * registered only between onStartLoading and onStopLoading.
 */
package com.fenlerel.libfilemng.fragment.archive.zip;

import android.net.Uri;
import android.text.TextUtils;

import app.core2.BaseApplication;
import com.fenlerel.archive.zip.ZipFileCache;
import com.fenlerel.archive.zip.ZipUtils;
import com.fenlerel.libfilemng.StorageMonitor;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.filesList.NeedZipEncodingException;
import com.fenlerel.zipcrypt.ZipEntryNode;
import com.fenlerel.util.FileUtils;
import com.fenlerel.util.UriUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.o;
import org.apache.commons.compress.archivers.zip.t;
import org.apache.commons.compress.archivers.zip.y;

public final class ZipDirLoader extends ListEntryLoader implements StorageMonitor.StorageListener {
    Uri uri;

    public ZipDirLoader(Uri uri) {
        this.uri = toZipUri(uri);
    }

    /**
     * A Uri that already has the "zip" scheme is returned as is; any other Uri is wrapped whole by
     * buildZipUri with the other three arguments null. The Uri must have a scheme, because
     * getScheme() is dereferenced directly.
     */
    static Uri toZipUri(Uri paramUri) {
        Uri localUri = paramUri;
        if (!paramUri.getScheme().equals("zip"))
            localUri = ZipUtils.buildZipUri(paramUri.toString(), null, null, null);
        return localUri;
    }

    /**
     * Path segment 2 picks the directory inside the archive, and null means the root. Only at the
     * root, and only when c_3 is null, is each entry checked: an entry with e.a false, no b(o.c)
     * value and y.a(d()) true stops the whole listing with NeedZipEncodingException.
     */
    public static List<IListEntry> loadEntries(Uri paramUri) throws NeedZipEncodingException {
        List<IListEntry> localArrayList = new ArrayList<IListEntry>();
        y localZip = (y) ZipFileCache.getInstance().get(paramUri);
        String str1 = UriUtils.getPathSegment(paramUri, 2);
        String str2 = localZip.d_3;
        if ((str1 == null) && (localZip.c_3 == null)) {
            for (t localZipEntry : localZip.a_4) {
                if ((!localZipEntry.e.a) && (localZipEntry.b(o.c) == null) && (y.a(localZipEntry.d())))
                    throw new NeedZipEncodingException();
            }
        }
        // The found object is cast to ZipEntryNode, so the path must name a directory node; load()
        // fills children before they are iterated.
        ZipEntryNode localZipEntryNode = (ZipEntryNode) localZip.f.find(str1);
        localZipEntryNode.load();
        Iterator<Map.Entry<String, Object>> localIterator = localZipEntryNode.children.entrySet().iterator();
        while (localIterator.hasNext()) {
            Map.Entry<String, Object> localEntry = localIterator.next();
            Object localObject = localEntry.getValue();
            // Child nodes always become ZipDirEntry. Other children become ZipFileEntry only if
            // they are not directories and getFileType of their extension is not -1; for example,
            // an entry "notes.xyz" whose extension maps to -1 is left out of the list.
            if ((localObject instanceof ZipEntryNode)) {
                localEntry.getKey();
                ZipDirEntry localZipDirEntry2 = new ZipDirEntry(paramUri, (ZipEntryNode) localObject);
                localArrayList.add(localZipDirEntry2);
            } else {
                t localZipEntry = (t) localObject;
                if ((!localZipEntry.isDirectory()) && (FileUtils.getFileType(FileUtils.getExtensionNoDot(localZipEntry.getName())) != -1)) {
                    ZipFileEntry localZipFileEntry = new ZipFileEntry(localZip, localZipEntry, paramUri);
                    localArrayList.add(localZipFileEntry);
                }
            }
        }
        return localArrayList;
    }

    /**
     * Returns a ZipDirEntry for a directory node, null for a t that reports isDirectory(), and a
     * ZipFileEntry otherwise. A NeedZipEncodingException raised while building that entry is
     * rethrown unchecked.
     */
    public static IListEntry findEntry(Uri paramUri) {
        y localZip = (y) ZipFileCache.getInstance().get(paramUri);
        String str = UriUtils.getPathSegment(paramUri, 2);
        Object localObject = localZip.f.find(str);
        BaseEntry localBaseEntry;
        if ((localObject instanceof ZipEntryNode)) {
            String str2 = localZip.d_3;
            ZipDirEntry localZipDirEntry = new ZipDirEntry(paramUri, (ZipEntryNode) localObject);
            localBaseEntry = localZipDirEntry;
        } else {
            t localZipEntry = (t) localObject;
            if (localZipEntry.isDirectory())
                localBaseEntry = null;
            else
                try {
                    FileUtils.isInAppStorage(localZip.d_3);
                    localObject = new ZipFileEntry(localZip, localZipEntry, paramUri);
                    localBaseEntry = (BaseEntry) localObject;
                } catch (NeedZipEncodingException localNeedZipEncodingException) {
                    throw new RuntimeException();
                }
        }
        return localBaseEntry;
    }

    @Override
    public final void onMounted(String paramString) {
        // Any mount event forces a fresh load of the current listing.
        forceLoad();
    }

    @Override
    protected final ListResult<IListEntry> loadData2()
            throws NeedZipEncodingException, FileNotFoundException {
        y localZip;
        try {
            // get() can throw FileNotFoundException without declaring it
            if (false) {
                throw (FileNotFoundException) null;
            }
            localZip = (y) ZipFileCache.getInstance().get(uri);
        } catch (FileNotFoundException localFileNotFoundException) {
            // When the archive cannot be opened and the check returns nonzero, meaning
            // WRITE_EXTERNAL_STORAGE is not granted, an empty list is returned instead of an
            // error. When the permission is granted, the code falls through to the
            // FileNotFoundException below, which carries the display name.
            localFileNotFoundException.printStackTrace();
            BaseApplication localBaseApplication = BaseApplication.get();
            if (localBaseApplication.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                return new ListResult<IListEntry>(new ArrayList<IListEntry>(0));
            }
            localZip = null;
        }
        if (localZip == null)
            throw new FileNotFoundException(UriOps.getDisplayName(uri));
        String str = localZip.c_3;
        // The uri field itself is replaced, so later loads and the entries built below use the
        // extended Uri.
        if (!TextUtils.isEmpty(str))
            uri = ZipUtils.buildEntryUri(uri, str);
        List<IListEntry> localList = loadEntries(uri);
        ListResult<IListEntry> localListResult = new ListResult<IListEntry>(localList);
        return localListResult;
    }

    @Override
    public final void onChanged(String paramString) {
        // Storage changes also force a reload.
        forceLoad();
    }

    @Override
    protected final void onStartLoading() {
        // Registering here and removing the listener in onStopLoading limits forceLoad calls from
        // storage events to the time the loader is started.
        StorageMonitor.getInstance().addListener(this);
        super.onStartLoading();
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();
        StorageMonitor.getInstance().removeListener(this);
    }
}
