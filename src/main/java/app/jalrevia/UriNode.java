/*
 * Builds a tree of path segments, each node holding its parent, its children keyed by segment, and
 * the archive header and volume it came from. buildUri recurses up to the root, whose baseUri must
 * be set, and appends each segment on the way back down.
 */
package app.jalrevia;

import android.net.Uri;

import com.github.junrar.volume.Volume;
import com.github.junrar.rarfile.FileHeader;

import java.util.HashMap;

public class UriNode {
    public String segment;
    public UriNode parent;
    public boolean isDirectory;
    public Uri baseUri;

    public FileHeader provider;
    public Volume sourceInfo;

    public HashMap<String, UriNode> children;

    public UriNode(String segment, boolean isDirectory, UriNode parent, FileHeader provider, Volume sourceInfo) {
        this.segment = segment;
        this.isDirectory = isDirectory;
        this.parent = parent;
        children = new HashMap<>();
        this.provider = provider;
        this.sourceInfo = sourceInfo;
    }

    public UriNode addChild(String segment, boolean isDirectory, FileHeader provider, Volume sourceInfo) {
        // A repeated segment returns the existing child unchanged; the new flag, header and volume
        // are ignored.
        if (children.containsKey(segment)) {
            return children.get(segment);
        } else {
            UriNode node = new UriNode(segment, isDirectory, this, provider, sourceInfo);
            children.put(segment, node);
            return node;
        }
    }

    public Uri buildUri() {
        if (parent == null) {
            return baseUri;
        } else {
            return parent.buildUri().buildUpon().appendPath(segment).build();
        }
    }

}
