/*
 * Opens a RAR archive from a file uri or from a local copy, builds a tree of UriNode objects from
 * its file headers, and answers listings and lookups against that tree. findArchive walks a uri's
 * path prefixes to find the archive that holds it, reusing instances from a five-entry LRU cache
 * whose evictions close the underlying Archive. load reopens the file and rebuilds rarFile and
 * rootNode only when the file's modification time or length changed. findNode and listEntries read
 * rootNode, so they find nothing when the last open failed.
 */
package app.archive.rar;

import android.net.Uri;

import androidx.collection.LruCache;

import com.github.junrar.Archive;
import com.github.junrar.volume.FileVolume;
import com.github.junrar.volume.Volume;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.BaseBlock;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.rarfile.UnrarHeadertype;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.RarFileEntry;
import com.fenlerel.office.exceptions.RarDummyThrowable;

import app.accounts.files.FileEntry;
import app.backup.FileOps;
import app.cache.rar.RarCache;
import app.core2.BaseApplication;
import app.helpers.AppHelpers;
import app.about.util.MimeUtils;
import app.prinevan.FileHelpers;
import app.jalrevia.UriNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RarArchive {

    public Archive rarFile;

    /**
     * Snapshot of the file's modification time and length at the last successful open, which load
     * compares against to skip reopening. Both start at 0, and File reports 0 and 0 for a missing
     * file, so a missing file matches them and is never opened.
     */
    public long lastModified;
    public long fileLength;
    public Uri archiveUri;
    /**
     * The rar-style form of archiveUri, set as the base uri of every root node load builds.
     */
    public Uri normalizedUri;

    public RarArchive(final Uri archiveUri) {
        this.archiveUri = archiveUri;
        this.normalizedUri = FileHelpers.toRarUri(archiveUri);
        load();
    }

    /**
     * Root of the entry tree rebuilt by load; null before a successful load, while reopening, or
     * when opening failed.
     */
    public UriNode rootNode;

    /**
     * Holds at most five archives keyed by encoded path. When an entry is evicted or replaced by a
     * different instance, its Archive is closed; putting the same instance again leaves it open.
     */
    public static LruCache<String, RarArchive> archiveCache = new LruCache<String, RarArchive>(5) {
        @Override
        protected void entryRemoved(boolean evicted, String key, RarArchive oldValue, RarArchive newValue) {
            if (oldValue != newValue && oldValue.rarFile != null) {
                try {
                    oldValue.rarFile.close();
                } catch (IOException e) {
                }
            }
        }
    };

    /**
     * Appends the uri's non-empty path segments one at a time and returns the first prefix that is
     * a cached archive or a RAR file, so for /s/a.rar/d only /s and then /s/a.rar are tried. A
     * cached hit is reloaded first in case the file changed; null is returned when no prefix
     * qualifies.
     */
    public static RarArchive findArchive(Uri uri) {

        Uri baseUri = FileHelpers.normalizeRarUri(uri);
        List<String> pathSegments = baseUri.getPathSegments();

        Uri rootUri = Uri.EMPTY.buildUpon().authority(baseUri.getAuthority()).scheme(baseUri.getScheme()).build();

        for (final String pathSegment : pathSegments) {

            if (pathSegment.isEmpty()) {
                continue;
            }

            rootUri = Uri.withAppendedPath(rootUri, pathSegment);

            RarArchive ret = archiveCache.get(rootUri.getEncodedPath());

            if (ret != null) {
                ret.load();
            }
            else {
                boolean isRar = false;

                // content uris are judged by the MIME type the resolver reports, other schemes by
                // their file entry.
                if (baseUri.getScheme() != null && baseUri.getScheme().equals("content")) {
                    String type = BaseApplication.get().getContentResolver().getType(rootUri);
                    isRar = type != null && MimeUtils.getExtension(type).equals("rar");
                }
                else {
                    FileEntry entry = FileOps.getEntry(rootUri, null);
                    isRar = entry != null && BaseEntry.isRarEntry(entry);
                }

                if (isRar) {
                    ret = new RarArchive(rootUri);
                    archiveCache.put(rootUri.getEncodedPath(), ret);
                    String path = rootUri.getPath();
                }
            }

            if (ret != null) {
                return ret;
            }
        }

        return null;
    }

    /**
     * Returns an empty list when the node is missing or is a file; every child entry shares this
     * archive's open rarFile.
     */
    public List<FileEntry> listEntries(Uri uri) {
        Collection<UriNode> children = null;

        uri = FileHelpers.normalizeRarUri(uri);
        uri = FileHelpers.normalizeRarUri(uri);
        UriNode rarDirectoryNode = findNode(uri);
        if (rarDirectoryNode != null && rarDirectoryNode.isDirectory) {
            children = rarDirectoryNode.children.values();
        }

        List<FileEntry> ret = new ArrayList<FileEntry>();

        if (children == null) {
            return ret;
        }

        for (UriNode rfEntryNode : children) {
            ret.add(new RarFileEntry(this.rarFile, rfEntryNode));
        }

        return ret;
    }

    /**
     * Throws RuntimeException unless the archive's path segments are a prefix of the uri's, then
     * follows the remaining segments down from rootNode. A uri equal to the archive path yields
     * rootNode and a missing segment yields null; for archive /s/a.rar and uri /s/a.rar/d/f the
     * walk visits the children "d" and then "f".
     */
    public UriNode findNode(Uri uri) {

        uri = FileHelpers.normalizeRarUri(uri);
        uri = Uri.parse(Uri.decode(uri.toString()));
        // the tree is searched with the segments decoded once
        List<String> nodePathSegments = uri.getPathSegments();

        List<String> archivePathSegments = Uri.parse(Uri.decode(this.archiveUri.toString())).getPathSegments();
        List<String> pathSegments = Uri.parse(Uri.decode(uri.toString())).getPathSegments();

        if (pathSegments.size() < archivePathSegments.size()) {
            throw new RuntimeException("Uri is not in this archive");
        }

        int i;
        for (i = 0; i < archivePathSegments.size(); i++) {
            if (!archivePathSegments.get(i).equals
                    (pathSegments.get(i))) {
                throw new RuntimeException("Uri is not in this archive");
            }
        }

        UriNode rarDirectoryNode = rootNode;

        if (rarDirectoryNode == null) {
            return null;
        }

        // After the prefix check i equals the archive's segment count; this decrement and the
        // loop's i++ cancel out, so the walk starts at the first segment inside the archive.
        i--;

        for (i++; i < nodePathSegments.size(); i++) {
            if (rarDirectoryNode.children.containsKey(nodePathSegments.get(i))) {
                rarDirectoryNode = rarDirectoryNode.children.get(nodePathSegments.get(i));
            } else {
                return null;
            }
        }

        return rarDirectoryNode;
    }

    /**
     * Resolves the archive to a local File, reopens it only if the snapshot differs, then rebuilds
     * rootNode from the headers of every volume. Open errors are swallowed and leave rarFile null
     * with no tree; errors while stepping volumes throw RarDummyThrowable.
     */
    public void load() {

        try {
            File f;

            if (this.archiveUri.getScheme() != null && this.archiveUri.getScheme().equals("file")) {
                f = new File(this.archiveUri.getPath());
            }
            else {
                f = RarCache.getInstance().get(this.archiveUri);
            }

            // unchanged file: the loaded tree is still valid
            if (lastModified == f.lastModified() && fileLength == f.length()) {
                return;
            }

            // The fields are cleared before close, so if close throws, the catch leaves rarFile
            // null and the method returns without a tree.
            if (this.rarFile != null) {
                Archive old = this.rarFile;
                this.rarFile = null;
                this.rootNode = null;
                old.close();
            }

            this.rarFile = new Archive(f);

            lastModified = f.lastModified();
            fileLength = f.length();

          } catch (RarException | IOException e) {

          }

        if (this.rarFile == null) {
            return;
        }

        // The root is a directory node without a header, placed on the first volume.
        this.rootNode = new UriNode("", true, null, null, this.rarFile.getVolume());

        this.rootNode.baseUri = this.normalizedUri;

        Archive rarFileCpy = this.rarFile;

        // A HashMap keyed by Volume, so the loop below visits the volumes in no set order.
        Map<Volume, List<FileHeader>> fileHeaders = new HashMap<>();

        Volume startPosition = this.rarFile.getVolume(), pos = startPosition;

        // Collects file headers per volume, stepping with nextVolume until there is no next volume. It
        // then goes back to the first volume so that rarFile points at the start again.
        while (true) {

            List<FileHeader> tmp = new ArrayList<>();

            for (BaseBlock header: rarFileCpy.getHeaders()) {
                if (header.getHeaderType().equals(UnrarHeadertype.FileHeader)) {
                    tmp.add((FileHeader)header);
                }
            }

            fileHeaders.put(pos, tmp);

            try {
                pos = rarFileCpy.getVolumeManager().nextVolume(rarFileCpy, pos);
                // The volume manager names a next volume whether or not its file exists; a missing
                // file ends the archive.
                if (pos instanceof FileVolume && !((FileVolume) pos).getFile().exists())
                    pos = null;
            }
            catch (NullPointerException | IOException e)
            {
                throw new RarDummyThrowable(AppHelpers.getAppString(R.string.unsupported_file_format));
            }

            if (pos == null) {
                try {
                    // Setting a volume reads its headers anew; the collected ones stay valid only
                    // while the archive is not moved off the first volume.
                    if (this.rarFile.getVolume() != startPosition)
                        this.rarFile.setVolume(startPosition);
                }
                catch (IOException | RarException e)
                {
                    e.printStackTrace();
                }
                break;
            } else {
                try {
                    rarFileCpy.setVolume(pos);
                }
                catch (IOException | RarException e)
                {
                    throw new RarDummyThrowable(AppHelpers.getAppString(R.string.unsupported_file_format));
                }
                continue;
            }
        }

        if (fileHeaders.size() == 0)
        {
            this.rootNode = null;
            return;
        }

        for (Volume key: fileHeaders.keySet()) {

            if (fileHeaders.get(key).isEmpty()) {
                continue;
            }

            // The separator is picked once per volume from its first header: "/" if that name
            // holds one, otherwise the regex "\\\\", which matches a single backslash.
            String fileName = fileHeaders.get(key).get(0).getFileNameString();

            boolean contains = fileName.contains("/");

            String splitChars = contains ? "/" : "\\\\";

            for (FileHeader fileHeader : fileHeaders.get(key)) {

                // part of a file continued from the previous volume
                if ((fileHeader.getFlags() & 1) != 0) {
                    continue;
                }

                String fn = fileHeader.getFileNameW().isEmpty() ? fileHeader.getFileNameString() : fileHeader.getFileNameW();

                // Example with the backslash separator: "docs\a.txt" splits into "docs" and
                // "a.txt".
                String[] pathParts = fn.split(splitChars);

                UriNode fileTree = this.rootNode;

                // Every part but the last is added as a directory node without a header, which
                // supplies folders that have no header of their own.
                for (int i = 0; i < pathParts.length - 1; i++) {
                    fileTree = fileTree.addChild(pathParts[i], true, null, key);
                }
                // The last part counts as a directory only when all bits of 0xe0 are set in its
                // flags; it keeps its header and volume.
                fileTree.addChild(pathParts[pathParts.length - 1], (fileHeader.getFlags() & 0xe0) == 0xe0, fileHeader, key);
            }

        }

    }

}
