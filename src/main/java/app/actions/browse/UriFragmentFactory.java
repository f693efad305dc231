/*
 * Picks the fragment for a folder URI by its scheme: lib, srf, bookmarks and trash each get their
 * own fragment type. For smb and ftp, the exact root URI gets a server-list fragment and any other
 * URI gets a directory fragment. Any other scheme, including a null one, returns null, since
 * Objects.equals never matches null against these strings.
 */
package app.actions.browse;

import android.net.Uri;

import app.accounts.files.FileEntry;
import e.k.navigation.open.DirFragmentOpener;
import app.main.filemng.fragment.ftp.FtpApi;
import e.k.p0.p3.smb.SmbFacade;
import app.ribbon.viewoptions.OneShotResult;

import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.bookmarks.BookmarksFragment;
import com.fenlerel.libfilemng.fragment.recent.FcRecentsFragment;
import com.fenlerel.libfilemng.fragment.trash.TrashFragment;
import com.fenlerel.library.FcLibraryFragment;

import java.util.Objects;

public final class UriFragmentFactory extends OneShotResult implements DirFragmentOpener.DirFragmentProvider {
    @Override
    public BasicDirFragment createFragment(Uri uri) {
        String scheme = uri.getScheme();
        BasicDirFragment fragment = null;
        if (Objects.equals("lib", scheme)) {
            fragment = new FcLibraryFragment();
        } else if (Objects.equals("srf", scheme)) {
            fragment = new FcRecentsFragment();
        } else if (Objects.equals("bookmarks", scheme)) {
            fragment = new BookmarksFragment();
        } else if (Objects.equals("trash", scheme)) {
            fragment = new TrashFragment();
        } else if (Objects.equals("smb", scheme)) {
            if (Objects.equals(uri, FileEntry.smbUri)) {
                fragment = SmbFacade.INST.getServerFragment();
            } else {
                fragment = SmbFacade.INST.getDirFragment();
            }
        } else if (Objects.equals("ftp", scheme)) {
            if (Objects.equals(uri, FileEntry.ftpUri)) {
                fragment = FtpApi.INST.getFtpServerFragment();
            } else {
                fragment = FtpApi.INST.getFtpDirFragment();
            }
        }
        return fragment;
    }
}
