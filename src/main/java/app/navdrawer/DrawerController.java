/*
 * Keeps the navigation drawer list's selection in step with the location being shown. The
 * constructor attaches the controller to its host and builds the entry adapter. selectLocation
 * normalizes the current location's URI, compares it with each drawer entry's URI and passes the
 * best match to scrollToItem, which selects that one entry and scrolls the list to it.
 * drawerLayout and recyclerView are set from outside: closeDrawer does nothing until drawerLayout
 * is set, and scrollToItem needs recyclerView.
 */
package app.navdrawer;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.TwoPaneMaterialLayout;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.NoIntentEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.safpermrequest.SafRequestOp;

import app.accounts.files.FileEntry;
import app.backup.FileManagerUtils;
import app.backup.UriOps;
import app.core2.BaseApplication;
import app.files.Locations;
import app.ribbon.viewoptions.EntryAdapter;
import app.vault.crypto.VaultState;
import app.vault.crypto.VaultUtils;

public class DrawerController {
    public final EntryAdapter adapter;
    public final NavDrawerHost host;
    /**
     * Stays null when no drawer layout is attached, and closeDrawer then returns without doing
     * anything.
     */
    public DrawerLayout drawerLayout = null;
    public int gravity = Gravity.START;
    public RecyclerView recyclerView;
    /**
     * The last location passed to selectLocation, kept even when null, so the host can apply it
     * again later.
     */
    public LocationInfo locationInfo;

    public DrawerController(NavDrawerHost host) {
        this.host = host;
        // Takes the host's controller slot only if Debug.check passes the empty-slot test, so an
        // earlier controller keeps its place. This must run before the adapter is built, because
        // PanelClosedAdapter reads host.drawerController.
        if (host.drawerController != this && Debug.check(host.drawerController == null)) {
            host.drawerController = this;
        }
        adapter = new PanelClosedAdapter(host);
    }

    public void closeDrawer() {
        if (drawerLayout == null)
            return;
        drawerLayout.closeDrawer(gravity);
    }

    /**
     * Looks up the split view in the host activity on every call; findViewById gives null when the
     * current layout has no such view.
     */
    public TwoPaneMaterialLayout getTwoPaneLayout() {
        return host.activity.findViewById(R.id.split_view);
    }

    public TwoPaneMaterialLayout getSlidingPane() {
        return getTwoPaneLayout();
    }

    public TwoPaneMaterialLayout getDrawer() {
        return getTwoPaneLayout();
    }

    /** The two-pane layout that hosts the panes; null without a split view. */
    public TwoPaneMaterialLayout getCurrentHost() {
        return getTwoPaneLayout();
    }

    /**
     * Expects pos to be a valid index into adapter.entries and recyclerView to be set. The
     * selection is cleared before toggling so that exactly one entry ends up selected, and the
     * whole list is redrawn so the old highlight disappears.
     */
    public final void scrollToItem(int pos) {
        FileEntry dir = adapter.entries.get(pos);
        adapter.selection.clear();
        adapter.selection.toggle(dir);
        recyclerView.smoothScrollToPosition(pos);
        adapter.notifyDataSetChanged();
    }

    /**
     * The location is stored first, so a null location or URI still replaces the remembered one
     * before the method returns without changing the selection.
     */
    public void selectLocation(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
        if (locationInfo == null || locationInfo.uri == null)
            return;
        // Comparison form of the current URI. Deep-search wrappers and the largestFolders
        // parameter are removed, so a search inside a folder still matches that folder's drawer
        // entry.
        String uriStr = Locations.normalizeUri(
                Locations.removeQueryParams(UriOps.unwrapDeepSearchUri(locationInfo.uri), "largestFolders")).toString();

        Uri curUri = FileManagerUtils.getStorageRoot(locationInfo.uri);
        boolean isTeam = UriOps.isTeamUri(locationInfo.uri);

        // Every entry is unpinned before the search, and at most one is pinned again below.
        for (FileEntry dir : adapter.entries) {
            dir.setPinned(false);
        }

        // pos holds a typed, exact-prefix or storage-root match and wins at once. parentPos is a
        // fallback used only when pos stays -1.
        int pos = -1;
        int parentPos = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FileEntry dir = adapter.entries.get(i);
            if (dir instanceof NoIntentEntry)
                continue;

            // Entry URIs also drop the clearBackStack parameter before the prefix test.
            String tmpUri = Locations.normalizeUri(
                    Locations.removeQueryParams(dir.getUri(), "clearBackStack", "largestFolders")).toString();

            // Any location for which UriOps.isTeamUri holds selects the first entry with the srf
            // scheme and skips all other rules.
            if (isTeam) { //special case
                if (dir.getUri().getScheme().equals("srf")) {
                    pos = i;
                    break;
                }
            } else {
                // Vault, Downloads and screenshots locations map to their own entries by type
                // rather than by URI prefix, and this is checked before the prefix test.
                if ((VaultUtils.isVaultPremium() && VaultState.isVaultUri(Uri.parse(uriStr)) && dir.getUri().equals(FileEntry.vaultUri)) ||
                        (uriStr.contains(Locations.getDownloadsUri().toString()) && tmpUri.equals(Locations.getDownloadsUri().toString())) ||
                        (Locations.isScreenshotsUri(Uri.parse(uriStr)) && "screenshots".equals(dir.getUri().getScheme()))) {
                    pos = i;
                    break;
                }

                // Prefix match, for example a folder below a storage entry's URI. An empty tmpUri
                // is excluded because every string starts with it.
                if (!TextUtils.isEmpty(tmpUri) && uriStr.startsWith(tmpUri)) {
                    // locations the analyzer does not support only pin the matching entry
                    boolean exceptionSectionNotPresentInSd = locationInfo.name != null && locationInfo.name.contains(BaseApplication.get().getString(R.string.not_supported_analyzer_title));
                    // For a location whose name contains the not-supported-analyzer title, the
                    // matching entry is pinned instead of selected, and the method stops without
                    // scrolling.
                    if (exceptionSectionNotPresentInSd) {
                        dir.setPinned(true);
                        adapter.selection.clear();
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    //same for other special entries from above
                    if (!VaultState.isVaultUri(locationInfo.uri) && !uriStr.contains(Locations.getDownloadsUri().toString()) && !Locations.isScreenshotsUri(Uri.parse(uriStr))) {
                        pos = i;
                        //we have our match so break now
                        break;
                    }
                } else {
                    // With no prefix match, the entry chosen is one whose resolved storage root
                    // equals the current location's root.
                    Uri entryRootUri = FileManagerUtils.getStorageRoot(SafRequestOp.resolveUri(dir.getUri()));
                    if (entryRootUri != null && entryRootUri.equals(curUri)) {
                        // scroll to the item whose storage root matches
                        pos = i;
                        break;
                    } else if (parentPos == -1 && !TextUtils.isEmpty(tmpUri) && uriStr.startsWith(tmpUri)) {
                        parentPos = i;
                    }
                }
            }
        }

        // A direct match takes priority over the parent fallback.
        if (pos > -1) {
            scrollToItem(pos);
            return;
        }

        if (parentPos <= -1) {
            return;
        }
        scrollToItem(parentPos);
    }
}
