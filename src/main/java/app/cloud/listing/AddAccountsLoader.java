/*
 * Builds the fixed list of account types the user can add, each entry carrying a title, an
 * AccountType and an icon. The Google entry is offered only when the overlay settings enable
 * Google Drive. The DropBox, BoxNet and SkyDrive entries are always added, in that order.
 */
package app.cloud.listing;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.office.filesList.AddAccountEntry;
import com.fenlerel.office.onlineDocs.AccountType;

import app.overlay.api.OverlayConfig;
import app.actions.OverlayManager;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.accounts.files.FileEntry;

import java.util.ArrayList;

public class AddAccountsLoader extends DirLoader
{
    @Override
    public LoadResult loadData2(DirState openState) throws Throwable
    {
        // The capacity of 10 only pre-sizes the list; at most four entries are added.
        final ArrayList<FileEntry> entries = new ArrayList<FileEntry>(10);

        if (((OverlayManager) OverlayConfig.settings).getOverlay().isGoogleDriveEnabled())
        {
            entries.add(new AddAccountEntry(R.string.google_drive_title, AccountType.Google, R.drawable.ic_google_drive_logo));
        }

        VersionCompatibilityUtils.isDisabledFeature();
        entries.add(new AddAccountEntry(R.string.dropbox_title, AccountType.DropBox, R.drawable.ic_nd_dropbox));
        entries.add(new AddAccountEntry(R.string.box_net_title, AccountType.BoxNet, R.drawable.ic_nd_box));
        entries.add(new AddAccountEntry(R.string.onedrive_title, AccountType.SkyDrive, R.drawable.ic_nd_skysdrive));
        return new LoadResult(entries);
    }
}
