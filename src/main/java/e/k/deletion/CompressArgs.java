package e.k.deletion;

import android.net.Uri;

import com.fenlerel.list.IntArrayList;

import java.util.ArrayList;

/**
 * What a CompressTask works on and how far it got: the roots still to write (as uri strings), the
 * folder the archive goes into and its name, and the item counts. A resumed task continues with
 * the roots left in paths.
 */
public class CompressArgs {
    public ArrayList<String> paths = new ArrayList<>();
    public Uri baseUri;
    public String archiveName;
    /**
     * Items written so far.
     */
    public int current;
    /**
     * Items to write in all; 1 or less means not counted yet.
     */
    public int total;
    /**
     * Item count of each root, in the order of paths; null until counted.
     */
    public IntArrayList itemCounts = null;
}
