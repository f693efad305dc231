/*
 * Lists the contents of a ZIP archive, or of a folder inside it, for the directory loader, reading
 * the archive through SoftFileCache as a ZipFile with an entry tree. The constructor turns the uri
 * into a zip-scheme uri; loadData2 opens the cached ZipFile, applies its base path and calls
 * listZipEntries, which may first demand a name encoding. While loading is started, the loader
 * listens for storage events and reloads on each one.
 */
package app.archive.zip;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.libfilemng.entry.ZipDirEntry;
import com.fenlerel.libfilemng.entry.ZipFileEntry;
import com.fenlerel.office.filesList.NeedZipEncodingException;

import app.accounts.files.FileEntry;
import app.analytics.events.Analytics;
import app.backup.FileOps;
import app.backup.StorageReceiver;
import app.cache.zip.SoftFileCache;
import app.core2.BaseApplication;
import app.files.FileUtils2;
import app.files.Locations;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.uri.ZipUris;
import app.zip.crypto.ZipEntryNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.UnicodePathExtraField;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ZipLoader extends DirLoader implements StorageReceiver.StorageListener {

    public Uri zipUri;

    public ZipLoader(Uri uri) {
        zipUri = normalizeUri(uri);
    }

    /**
     * zip uris are kept as they are; any other uri goes through ZipUris.fromString by its string
     * form.
     */
    public final Uri normalizeUri(Uri uri) {

        if (uri.getScheme().equals("zip"))
        {
            return uri;
        }

        String uriString = uri.toString();
        return ZipUris.fromString(uriString, null);
    }

    /**
     * Looks up segment 2 of the uri in the archive's entry tree: a tree node becomes a directory
     * entry and a plain entry becomes a file entry, while a missing node or an entry flagged as a
     * directory yields null.
     */
    public static FileEntry getEntry(Uri uri) throws IOException {

        ZipFile zipFile = (ZipFile) SoftFileCache.getInstance().get(uri);

        String path = Locations.getPathSegment(uri, 2);
        Object node = zipFile.entryTree.find(path);

        if (node == null) {
            return null;
        }
        else if (node instanceof ZipEntryNode)
        {
            return new ZipDirEntry(uri, (ZipEntryNode)node);
        }

        ZipArchiveEntry zipEntry = (ZipArchiveEntry) node;

        if (zipEntry.isDirectory())
        {
            return null;
        }

        try {
            FileUtils2.isInAppStorage(zipFile.archiveName);
            return new ZipFileEntry(zipFile, zipEntry, uri);
        }
        catch (NeedZipEncodingException e)
        {
            throw new RuntimeException();
        }
    }

    @Override
    public void onMediaMounted(final String path) {
        forceLoad();
    }

    @Override
    public void onStorageChanged(final String path) {
        forceLoad();
    }

    @Override
    public void onStartLoading() {
        // The listener is added before loading starts and removed only after it stops, so each
        // mount or storage change in between forces a reload.
        StorageReceiver.getInstance().addListener(this);
        super.onStartLoading();
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        StorageReceiver.getInstance().removeListener(this);
    }

    public static List<FileEntry> listZipEntries(Uri uri) throws IOException, NeedZipEncodingException
    {
        ZipFile zipFile = (ZipFile) SoftFileCache.getInstance().get(uri);

        String path = Locations.getPathSegment(uri, 2);

        String zipPath = zipFile.archiveName;

        // Once an encoding was chosen (segment 1 of the uri), the names are not checked again.
        boolean root = (path == null && zipFile.basePath == null && zipFile.encoding == null);

        // At the archive root, with no base path and no encoding, every entry whose name is
        // neither flagged as UTF-8 nor has a Unicode path extra field is checked. The first raw
        // name for which ZipFile.needsEncoding is true throws NeedZipEncodingException, which lets
        // the caller ask for an encoding.
        if (root) {

            Enumeration<ZipArchiveEntry> e = Collections.enumeration(zipFile.entries);

            while(e.hasMoreElements())
            {
                ZipArchiveEntry ze = e.nextElement();

                boolean entryEncrypted = ze.getGeneralPurposeBit().usesUTF8ForNames();

                if (entryEncrypted)
                {
                    continue;
                }

                boolean dropbox = ze.getExtraField(UnicodePathExtraField.UPATH_ID) != null;

                if (dropbox)
                {
                    continue;
                }

                byte[] nb = ze.getRawName();

                if (ZipFile.needsEncoding(nb)) {
                    throw new NeedZipEncodingException();
                }
            }
        }

        ZipEntryNode rootNode = (ZipEntryNode) zipFile.entryTree.find(path);
        rootNode.load();

        Iterator<Map.Entry<String, Object>> iterator = rootNode.children.entrySet().iterator();
        List<FileEntry> result = new ArrayList<>();

        while(iterator.hasNext()) {
            Map.Entry<String,Object> x = iterator.next();

            Object zipF = x.getValue();

            if (zipF instanceof ZipEntryNode)
            {
                final String key = x.getKey();
                // Directory keys "..", "." or ones holding "/" are not listed, only logged.
                if( key.equals("..") || key.equals(".") || key.contains("/"))
                {
                    Analytics.logParams("msexperiment", "name", "zipwtf");
                }
                else
                {
                    ZipEntryNode zipDir = (ZipEntryNode) zipF;
                    result.add(new ZipDirEntry(uri, zipDir));
                }
            }
            else
            {
                ZipArchiveEntry zipFileEntry = (ZipArchiveEntry) zipF;
                // Entries flagged as directories and files whose extension has no mime icon (-1)
                // are left out of the listing.
                if (zipFileEntry.isDirectory())
                    continue;

                if (FileUtils2.getMimeIcon(FileUtils2.getFileExtension(zipFileEntry.getName())) == -1)
                    continue;

                result.add(new ZipFileEntry(zipFile, zipFileEntry, uri));
            }
        }

        return result;
    }

    /**
     * When the archive is not found and write-storage permission is not granted, a result with a
     * null list is returned. Otherwise a null ZipFile ends in a FileNotFoundException named after
     * the archive file.
     */
    @Override
    public LoadResult loadData2(DirState state) throws Throwable {

        ZipFile zipFile = null;

        try {
            zipFile = (ZipFile) SoftFileCache.getInstance().get(zipUri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

            if (BaseApplication.get().checkCallingOrSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                return new LoadResult((List)null);
            }
        }

        if (zipFile == null) {
            Uri archiveUri = Uri.parse(ZipUris.getArchiveUri(zipUri));
            String fileName = FileOps.getFileName(archiveUri);
            throw new FileNotFoundException(fileName);
        }

        String basePath = zipFile.basePath;

        // A non-empty basePath is appended to a copy of zipUri, and entries are listed below it.
        Uri listUri = zipUri;
        if (!TextUtils.isEmpty(basePath))
        {
            listUri = ZipUris.appendPath(zipUri, basePath);
        }

        return new LoadResult(listZipEntries(listUri));
    }
}
