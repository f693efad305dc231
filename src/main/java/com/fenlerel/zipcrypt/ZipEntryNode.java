/*
 * Builds a lazy directory tree over ZIP entry paths. The root gets an iterable of pairs mapping a
 * path to its entries. On first need, load sorts these into children: files map to the first
 * ZipArchiveEntry of their list, and each directory gets a child node that receives the rest of
 * the path as a pending pair. find walks a slash-separated path, loading each node on the way, and
 * returns an entry, a node or null. getPath rebuilds a node's path from its parent chain.
 */
package com.fenlerel.zipcrypt;

import com.fenlerel.list.SyncLinkedList;
import com.fenlerel.util.KeyValueEntry;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class ZipEntryNode
{
    public long time;
    /**
     * Each value is either a ZipArchiveEntry for a file or a ZipEntryNode for a directory.
     */
    public Map<String, Object> children = new HashMap<String, Object>();

    // needed if parent node is temporary
    private WeakReference<ZipEntryNode> parentRef;
    /**
     * Parent path captured at construction, used by getPath once the weak reference is cleared.
     */
    private String parentPath;

    public String name;
    /**
     * Path-to-entries pairs not yet sorted into children; set to null once load has run.
     */
    private Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries;
    private boolean loaded;

    /**
     * Child nodes start with an empty list that the parent's load fills with the remaining paths.
     */
    private ZipEntryNode(ZipEntryNode parent, String name)
    {
        parentRef = new WeakReference<ZipEntryNode>(parent);
        if (parent != null)
        {
            this.parentPath = parent.getPath();
        }
        this.name = name;
        this.entries = new SyncLinkedList<Map.Entry<String, LinkedList<ZipArchiveEntry>>>();
    }

    public ZipEntryNode(Iterable<Map.Entry<String, LinkedList<ZipArchiveEntry>>> entries)
    {
        this.entries = entries;
    }

    /**
     * Works segment by segment: for a/b.txt the root loads, a resolves to a child node, the rest
     * /b.txt is searched in that child, and b.txt comes from its children. A path ending in
     * separators returns the node reached.
     */
    public final Object find(String prefix)
    {
        ZipEntryNode node = this;
        while (prefix != null)
        {
            int separator = 0;
            for ( ; (separator < prefix.length()) && (prefix.charAt(separator) == '/'); separator++)
            {
            }
            int separatorNext = prefix.indexOf('/', separator + 1);
            if (separatorNext < 0)
            {
                separatorNext = prefix.length();
            }
            if (separatorNext == separator)
            {
                // nothing but separators left, e.g. "/some/path///"
                return node;
            }
            node.load();
            // A prefix with no leading slash and no inner slash is looked up whole, matching how
            // load stores such keys.
            if ((separator == 0) && (separatorNext == prefix.length()))
            {
                return node.children.get(prefix);
            }
            final String prefixName = prefix.substring(separator, separatorNext);
            final Object object = node.children.get(prefixName);
            if (separatorNext == prefix.length())
            {
                return object;
            }
            // A file in the middle of the path cannot be descended into, so the lookup fails.
            if (!(object instanceof ZipEntryNode))
            {
                return null;
            }
            node = (ZipEntryNode)object;
            prefix = prefix.substring(separatorNext);
        }
        return node;
    }

    public final void load()
    {
        if (!this.loaded)
        {
            for (final Map.Entry<String, LinkedList<ZipArchiveEntry>> entry : this.entries)
            {
                final String key = entry.getKey();
                int separator = 0;
                for ( ; (separator < key.length()) && (key.charAt(separator) == '/'); separator++)
                {
                }
                int separatorNext = key.indexOf('/', separator + 1);
                if (separatorNext < 0)
                {
                    separatorNext = key.length();
                }
                if (separatorNext == separator)
                {
                    // entry of this node itself, e.g. "/name//////"
                    this.time = entry.getValue().getFirst().getTime();
                    continue;
                }
                if ((separator == 0) && (separatorNext == key.length()))
                {
                    // Only the first entry of each list is kept, so duplicate paths resolve to one
                    // entry.
                    this.children.put(key, entry.getValue().getFirst());
                    continue;
                }
                final String keySub = key.substring(separator, separatorNext);
                if (separatorNext == key.length())
                {
                    this.children.put(keySub, entry.getValue().getFirst());
                    continue;
                }
                final Object object = this.children.get(keySub);
                ZipEntryNode child;
                if (object instanceof ZipEntryNode)
                {
                    child = (ZipEntryNode)object;
                }
                else
                {
                    child = new ZipEntryNode(this, keySub);
                    this.children.put(keySub, child);
                }
                // pass the rest of the path on to the child
                final KeyValueEntry<String, LinkedList<ZipArchiveEntry>> deeperEntry =
                    new KeyValueEntry<String, LinkedList<ZipArchiveEntry>>(key.substring(separatorNext), entry.getValue());
                ((Collection<Map.Entry<String, LinkedList<ZipArchiveEntry>>>)child.entries).add(deeperEntry);
            }
            // Releasing the pending pairs frees them, and with loaded set, later calls return at
            // once.
            this.entries = null;
            this.loaded = true;
        }
    }

    public final String getPath()
    {
        // A root has no parent reference and yields an empty path, so its children's paths are
        // just their names, such as a, and their children's are a/b.
        final ZipEntryNode parent = this.parentRef == null ? null : this.parentRef.get();
        String path = "";
        if ((parent != null) || (this.parentPath != null))
        {
            path = parent == null ? this.parentPath : parent.getPath();
            if (path.length() > 0)
            {
                path = path + "/" + this.name;
            }
            else
            {
                path = this.name;
            }
        }
        return path;
    }

}
