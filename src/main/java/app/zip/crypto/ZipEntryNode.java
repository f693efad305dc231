/*
 * Builds a lazily expanded directory tree over archive entries grouped by path. A node starts with
 * an iterable of (path, entry list) pairs. On first use, `load()` sorts these pairs into a
 * `children` map. Single-segment paths map to the first `ZipArchiveEntry` of their list, while
 * deeper paths are queued, with the first segment removed, on a child `ZipEntryNode` that loads in
 * turn when reached. `find` walks a slash-separated path one segment at a time, loading each node
 * on the way. Children hold only a weak reference to their parent and cache the parent's path at
 * construction.
 */
package app.zip.crypto;

import app.collections.SyncLinkedList;
import app.files.SimpleEntry;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public class ZipEntryNode {
    public String name;
    public String parentPath;
    public WeakReference<ZipEntryNode> parentRef;
    /**
     * Values are either a `ZipArchiveEntry` for a file or a `ZipEntryNode` for a subdirectory.
     */
    public Map<String, Object> children = new HashMap<>();
    public long time;
    public boolean loaded;
    /**
     * Set to null by `load()`; until then, child nodes receive their pending entries here.
     */
    public Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries;

    public ZipEntryNode(Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries) {
        this.entries = entries;
    }

    public Object find(String path) {
        // A null path means this node itself.
        if (path == null)
            return this;
        int first = 0;
        while (first < path.length() && path.charAt(first) == '/')
            ++first;
        // The search starts after `first` so that a segment is at least one character long.
        int second = path.indexOf('/', first + 1);
        if (second < 0)
            second = path.length();
        // A path of only slashes, or an empty path, also means this node.
        if (second == first)
            return this;
        load();
        // A path with no leading or inner slash is looked up whole.
        if (first == 0 && second == path.length())
            return children.get(path);
        // Example: for "a/b/c", `first` is 0 and `second` is 1, so "a" is looked up here and the
        // search continues with "/b/c".
        Object result = children.get(path.substring(first, second));
        if (second == path.length())
            return result;
        // A file or nothing at a middle segment means the path does not exist.
        if (!(result instanceof ZipEntryNode))
            return null;
        return ((ZipEntryNode)result).find(path.substring(second));
    }

    public String getPath() {
        // If the parent is gone or was never set, the cached `parentPath` is used instead.
        ZipEntryNode parent = parentRef == null ? null : parentRef.get();
        if (parent == null && parentPath == null)
            return "";
        String path = parent == null ? parentPath : parent.getPath();
        // Children of a node whose path is "" get just their name, with no leading slash.
        if (path.length() <= 0)
            return name;
        return path + '/' + name;
    }

    // Sorts the entries into direct children; deeper entries go to child nodes, which load lazily
    public final void load() {
        if (loaded)
            return;
        for (Map.Entry<String, LinkedList<ZipArchiveEntry>> entry : entries) {
            String fullPath = entry.getKey();
            int first = 0;
            while (first < fullPath.length() && fullPath.charAt(first) == '/')
                ++first;
            int second = fullPath.indexOf('/', first + 1);
            if (second < 0)
                second = fullPath.length();
            // A path empty after its slashes is this node's own directory entry; for example, "a/"
            // reaches child "a" as "/" and sets its time.
            if (second == first)
                time = entry.getValue().getFirst().getTime();
            else if (first == 0 && second == fullPath.length())
                children.put(fullPath, entry.getValue().getFirst());
            else {
                String subPath = fullPath.substring(first, second);
                if (second == fullPath.length())
                    children.put(subPath, entry.getValue().getFirst());
                else {
                    ZipEntryNode node;
                    Object object = children.get(subPath);
                    if (object instanceof ZipEntryNode)
                        node = (ZipEntryNode)object;
                    else {
                        // A new node replaces any file entry stored under the same name.
                        node = new ZipEntryNode(this, subPath);
                        children.put(subPath, node);
                    }
                    SimpleEntry<String, LinkedList<ZipArchiveEntry>> newEntry =
                        new SimpleEntry<>(fullPath.substring(second), entry.getValue());
                    ((Collection) node.entries).add(newEntry);
                }
            }
        }
        // Dropping the pairs frees them once they are sorted; `loaded` stops any second pass.
        entries = null;
        loaded = true;
    }

    /**
     * Caches the parent's path now so `getPath` still works after the weakly held parent is
     * collected.
     */
    public ZipEntryNode(ZipEntryNode parent, String name) {
        this.parentRef = new WeakReference<>(parent);
        this.parentPath = parent.getPath();
        this.name = name;
        this.entries = new SyncLinkedList<>();
    }
}
