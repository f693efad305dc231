/*
 * Resumable state of a delete run: the URIs still pending, item counts kept parallel to them,
 * progress counters and the mode flags.
 */
package e.k.deletion;

import android.net.Uri;

import com.fenlerel.list.IntArrayList;

import java.util.ArrayList;

public class DeleteParams {
    public ArrayList<Uri> uris = new ArrayList<>();
    public String baseUri;
    public int processed;
    public int total;
    public IntArrayList itemCounts = null;
    public boolean permanent = false;
    public boolean fromTrash = false;
}
