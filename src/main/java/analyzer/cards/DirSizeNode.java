/*
 * One folder in a tree of size totals keyed by path; each node links to its parent folder, and the
 * chain ends just below the scan root.
 */
package analyzer.cards;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.util.Map;

public class DirSizeNode {
    public long size;
    @Nullable
    public final DirSizeNode parent;
    public DirSizeNode(DirSizeNode parent, String path) {
        this.parent = parent;
        size = 0;
    }

    /**
     * Creates missing ancestors recursively and returns null at root, which ends both the parent
     * chain and the caller's loop. The check reports a path that is an ancestor of root, which
     * would otherwise recurse past the top.
     */
    public static DirSizeNode getOrCreateNode(Map<String, DirSizeNode> nodeMap, File root, final String path) {
        Debug.check(!root.getPath().startsWith(path + "/"),
                "root: " + root + " █ path:" + path);
        DirSizeNode node = nodeMap.get(path);
        if (node != null)
            return node;

        if (root.getPath().equals(path))
            return null;

        int ix = path.lastIndexOf('/');
        String parentPath = path.substring(0, ix);
        DirSizeNode parent = getOrCreateNode(nodeMap, root, parentPath);
        node = new DirSizeNode(parent, path);
        nodeMap.put(path, node);
        return node;
    }
}
