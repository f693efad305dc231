/*
 * Maps a folder uri to the directory fragment that should show it, and tells whether a uri's
 * scheme passes its feature restriction. openFragment works in two passes. First, for schemes in
 * supportedSchemes, it checks whether the target is a zip or rar archive, by file contents,
 * file-name extension or the given mime type. Only when no archive fragment was chosen does it map
 * the scheme itself to a fragment, and schemes the mapping does not name go to the replaceable
 * defaultProvider. The chosen fragment gets the uri, without its clearBackStack query parameter,
 * as its folder_uri argument unless it already carries arguments.
 */
package e.k.navigation.open;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.archive.rar.RarDirFragment;
import com.fenlerel.libfilemng.fragment.archive.zip.ZipDirFragment;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.chats.ChatsFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileFragment;
import com.fenlerel.libfilemng.fragment.local.LocalDirFragment;
import com.fenlerel.libfilemng.fragment.remoteshares.RemoteSharesFragment;
import com.fenlerel.libfilemng.fragment.root.RootDirFragment;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.office.offline.PendingUploadsFragment;

import app.backup.UriOps;
import app.about.Restrictions;
import app.files.FileUtils2;
import app.files.Locations;

import java.io.File;
import java.util.Set;

public class DirFragmentOpener
{

    /**
     * Hook for schemes the built-in mapping in openFragment does not name.
     */
    public interface DirFragmentProvider
    {

        /**
         * Makes no fragment of its own, so every uri goes to the scheme mapping.
         */
        DirFragmentProvider DEFAULT = new DirFragmentProvider()
        {
            @Override
            public BasicDirFragment createFragment(Uri folderUri)
            {
                return null;
            }
        };

        /**
         * Returns a fragment for the uri, or null to leave it unhandled, in which case
         * openFragment returns null.
         */
        @Nullable
        BasicDirFragment createFragment(@NonNull Uri folderUri);

    }

    /**
     * Schemes whose uris are first tested for being a zip or rar archive; schemes missing here,
     * such as rshares, root or chats, go straight to the scheme mapping.
     */
    public static final Set<String> supportedSchemes = FileExtFilter.setOf(new String[]{"file", "zip", "rar", "account", "content", "smb", "ftp", "storage"});

    /**
     * Consulted only for schemes the mapping in openFragment does not name; public and mutable so
     * callers can install their own provider.
     */
    @NonNull
    public static DirFragmentProvider defaultProvider = DirFragmentProvider.DEFAULT;

    /**
     * @param folderUri
     * @param mimeType  is specified when folderUri does not have an extension, eg: file://sdcard/myzip,
     *                  but it might be a zip
     */
    @TargetApi(19)
    @Nullable
    public static BasicDirFragment openFragment(@NonNull Uri folderUri, @Nullable String mimeType)
    {
        BasicDirFragment df = null;
        // Debug.checkSilently is given the null-uri or null-scheme condition, and when it reports
        // true no fragment is made.
        if (Debug.checkSilently(folderUri == null || folderUri.getScheme() == null))
            return null;

        String logMsg = "Openning: " + folderUri;

        // The clearBackStack parameter is removed before the scheme is read and before the uri is
        // stored in the arguments, so the fragment is given the uri without it.
        folderUri = Locations.removeQueryParams(folderUri, "clearBackStack");
        final String scheme = folderUri.getScheme();

        if (supportedSchemes.contains(scheme))
        {
            // The zip and rar schemes choose their archive fragment directly, whatever the mime
            // type.
            if ("zip".equals(scheme))
            {
                df = new ZipDirFragment();
            }
            else if ("rar".equals(scheme))
            {
                df = new RarDirFragment();
            }
            else if ("file".equals(scheme))
            {
                if (BaseEntry.isZipFile(new File(folderUri.getPath())) || BaseEntry.isZipExtension(mimeType))
                    df = new ZipDirFragment();
                else if (BaseEntry.isRarFile(new File(folderUri.getPath())) || BaseEntry.isRarExtension(mimeType))
                    df = new RarDirFragment();
            }
            else if (!UriOps.isDorleRiaAccountRoot(folderUri))
            {
                String fileName = UriOps.getFileName(folderUri);
                // With no file name, the scheme mapping below decides.
                if (fileName != null)
                {
                    fileName = FileUtils2.getFileExtension(fileName);
                    if (BaseEntry.isZipExtension(fileName) ||
                            BaseEntry.isZipExtension(mimeType))
                    {
                        df = new ZipDirFragment();
                    }
                    else if (BaseEntry.isRarExtension(fileName) ||
                            BaseEntry.isRarExtension(mimeType))
                    {
                        df = new RarDirFragment();
                    }
                }
            }
        }

        // Reached when no archive fragment was chosen, which includes plain folders of supported
        // schemes.
        if (df == null)
        {
            final String folderScheme = folderUri.getScheme();
            if ("account".equals(folderScheme))
            {
                // An account uri without an authority lists the accounts; with one, it opens that
                // account's files.
                if (folderUri.getAuthority() == null)
                {
                    df = UriOps.accountBridge.createAccountsListFragment();
                }
                else
                {
                    df = UriOps.accountBridge.createAccountFilesFragment(folderUri);
                }
            }
            else if ("remotefiles".equals(folderScheme))
            {
                // remotefiles always lists the accounts, whatever its authority.
                df = UriOps.accountBridge.createAccountsListFragment();
            }
            else if ("file".equals(folderScheme))
            {
                boolean hasRemovableStorage = VersionCompatibilityUtils.hasRemovableStorage();
                // hasPath is true only when removable storage exists and the uri's path equals a
                // File built from getAppName(); only then does a file uri open
                // RemoteSharesFragment.
                boolean hasPath = hasRemovableStorage && new File(folderUri.getPath()).equals(new File(VersionCompatibilityUtils.getInstance().getAppName()));
                if (hasRemovableStorage && hasPath)
                {
                    df = new RemoteSharesFragment();
                }
                else
                {
                    df = new LocalDirFragment();
                }
            }
            else if ("rshares".equals(folderScheme))
            {
                df = new RemoteSharesFragment();
            }
            else if ("root".equals(folderScheme))
            {
                df = new RootDirFragment();
            }
            else if ("storage".equals(folderScheme))
            {
                df = new DocumentFileFragment();
            }
            else if ("deepsearch".equals(folderScheme))
            {
                df = new DeepSearchFragment();
            }
            else if (folderScheme.equals("chats"))
            {
                df = new ChatsFragment();
            }
            else if (folderScheme.equals("pending_uploads"))
            {
                df = new PendingUploadsFragment();
            }
            else if (folderScheme.equals("versions"))
            {
                df = new VersionsFragment();
            }
            else
            {
                // Unknown schemes, and supported ones without an entry above, such as smb, ftp and
                // content, fall to the provider.
                BasicDirFragment fr = defaultProvider.createFragment(folderUri);
                if (fr != null)
                {
                    df = fr;
                }
            }
        }

        // The uri is stored as folder_uri only on a fragment without arguments, so a provider
        // fragment that arrives with its own arguments keeps them unchanged.
        Bundle args = new Bundle();
        args.putParcelable("folder_uri", folderUri);
        if (df != null && df.getArguments() == null)
            df.setArguments(args);

        return df;
    }

    /**
     * Returns true only when the scheme has a restriction key and Restrictions.isRestricted
     * reports true for it. smb, ftp and rshares each have their own key. account and remotefiles
     * uris use SupportOfficeSuiteNow or SupportClouds, depending on UriOps.isOfficeSuiteUri. Every
     * other scheme, file included, gives false.
     */
    public static boolean isSupportedUri(@NonNull Uri uri)
    {
        if (Debug.checkSilently(uri == null || uri.getScheme() == null))
            return false;

        final String scheme = uri.getScheme();
        boolean isOfficeSuiteAccountUri = UriOps.isOfficeSuiteUri(uri);
        boolean isAccountUri = "account".equals(scheme) || "remotefiles".equals(scheme);

        if ("smb".equals(scheme))
        {
            if (Restrictions.isRestricted("SupportLocalNetwork"))
                return true;
        }
        else if ("ftp".equals(scheme))
        {
            if (Restrictions.isRestricted("SupportFTP"))
                return true;
        }
        else if ("rshares".equals(scheme))
        {
            if (Restrictions.isRestricted("SupportRemoteShares"))
                return true;
        }
        else if (isAccountUri && isOfficeSuiteAccountUri)
        {
            if (Restrictions.isRestricted("SupportOfficeSuiteNow"))
                return true;
        }
        else if (isAccountUri && !isOfficeSuiteAccountUri)
        {
            if (Restrictions.isRestricted("SupportClouds"))
                return true;
        }

        return false;
    }

}
