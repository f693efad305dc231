/*
 * Browses SMB hosts and folders. createLoader adds a missing trailing slash, reads credentials
 * from the uri's user info and tries an authenticated session, falling back to an anonymous
 * client; the result goes to an SmbListLoader. The static credentials are reused when building
 * breadcrumbs and opening entries. When the credentials dialog reports new credentials,
 * onCredentialsEntered builds a new session, gives it to the loader and posts a reload.
 */
package com.fenlerel.libfilemng.fragment.samba;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.entry.SmbFileListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.provider.EntryUriProvider;

import app.ui.compat.dialog.CredentialsDialog;
import app.accounts.files.FileEntry;
import app.core2.BaseApplication;
import app.backup.FileManagerUtils;
import app.ribbon.viewoptions.DirLoader;
import e.k.p0.p3.smb.SmbCreateFolderTask;
import e.k.p0.p3.smb.SmbCredentials;
import e.k.p0.p3.smb.SmbListLoader;
import e.k.p0.p3.smb.SmbShowDialogTask;
import e.k.m0.smb.NtlmAuthWrapper;
import e.k.m0.smb.SmbFileWrapper;
import app.tasks.BgThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses SMB shares. username and password are static, so every instance shares them, and they
 * are overwritten by createLoader and by each successful createSession.
 */
public class SmbDirFragment extends DirFragment implements CredentialsDialog.Listener {

    public static String username;
    public static String password;
    /**
     * Set when createLoader parses credentials or createSession succeeds. It controls whether
     * openEntryInApp attaches credentials.
     */
    public boolean hasCredentials = false;

    /**
     * Host-based uri of the current listing, set by createLoader and used by onCredentialsEntered
     * to rebuild the session.
     */
    public Uri currentUri = Uri.EMPTY;
    public final Runnable showLoginRunnable = new SmbShowDialogTask(this);

    public static List<LocationInfo> buildBreadcrumbs(Uri clientHostAuthority) {
        final ArrayList<LocationInfo> ret = new ArrayList<>();
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme(clientHostAuthority.getScheme());

        String host = clientHostAuthority.getHost();
        // A uri with no host yields an empty list.
        if(host == null)
            return ret;

        builder.authority(clientHostAuthority.getHost());

        //add the root
        ret.add(new LocationInfo(host, FileManagerUtils.withUserInfo(username, password, builder.build())));

        //now add the rest

        final String curUri = FileManagerUtils.withHostAuthority(clientHostAuthority).toString();
        String rest = curUri.substring(builder.build().toString().length(), curUri.length());
        if (rest.length() > 0) {
            String[] segments = rest.split("/");
            for (String s : segments) {
                if (s != null && s.length() > 0) {
                    builder.appendEncodedPath(s + "/");
                    Uri tmp = builder.build();
                    if (username != null && password != null && !username.trim().equals(""))
                        tmp = FileManagerUtils.withUserInfo(username, password, tmp);
                    ret.add(new LocationInfo(Uri.decode(s), tmp));
                }
            }
        }

        return ret;
    }

    @Override
    public DirLoader getDirLoader() {
        // The cast makes this fragment's loader an SmbListLoader, and any other loader throws
        // ClassCastException.
        return (SmbListLoader) super.getDirLoader();
    }

    @Override
    public List<LocationInfo> getLocations() {
        return buildBreadcrumbs(getUri2());
    }

    public final SmbFileWrapper createSession(Uri clientHostAuthority, String username, String password) {
        SmbFileWrapper client = null;
        NtlmAuthWrapper ntlmAuth = null;

        // An authentication failure is only logged, which leaves ntlmAuth null and makes the
        // method return null.
        try {
            ntlmAuth = new NtlmAuthWrapper(clientHostAuthority.getHost(), username, password);
        } catch (Exception e) {
            Log.e("SambaDirFragment", "Authentication problem! " + username + ": " + e);
            e.printStackTrace();
        }


        // The static credentials and hasCredentials change only when the client is built
        // successfully.
        if (ntlmAuth != null) {
            try {
                client = new SmbFileWrapper(clientHostAuthority.toString(), ntlmAuth);
                hasCredentials = true;
                SmbDirFragment.username = username;
                SmbDirFragment.password = password;

            } catch (Exception e) {
                Log.e("SambaDirFragment", "Smb exception:" + e);
                e.printStackTrace();
                client = null;
            }

        }
        return client;
    }

    @Override
    public boolean isNameAvailable(@Nullable Uri folderUri, String name, @Nullable boolean[] foundHidden) {
        // A name is free when findUriByName finds nothing. folderUri and foundHidden are not used.
        Uri fe = findUriByName(name, null);
        return fe == null;
    }

    @Override
    public void inflateMenu(Menu menu) {

        super.inflateMenu(menu);


        Uri variantFolderPart = getUri2();

        // The share root is smbUri with the current host. New folder is hidden there, while deeper
        // folders get the new-file menu. Refresh is hidden in both cases.
        Uri root = FileEntry.smbUri.buildUpon().authority(variantFolderPart.getHost()).build();

        if (FileManagerUtils.withHostAuthority(getUri2()).equals(root)) {
            //we are at root
            BasicDirFragment.setMenuItemVisible(menu, R.id.menu_new_folder, false);
        } else {
            updateNewFileMenu(menu, true);
        }

        BasicDirFragment.setMenuItemVisible(menu, R.id.menu_refresh, false);
    }

    @Override
    public void onCredentialsEntered(String username, String pass, String[] extraCredentials) {
        // The loader's client is replaced even if createSession returned null, and the reload is
        // posted to the main handler.
        SmbFileWrapper client = createSession(currentUri, username, pass);
        ((SmbListLoader)dirLoader).client = client;
        BaseApplication.mainHandler.post(reloadRunnable);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void openEntryDefault(FileEntry entry) {

        // Root entries are opened with the static credentials as user info. Other entries carry
        // them as an SmbCredentials and are opened through an EntryUriProvider uri.
        if (entry.isRoot()) {
            Uri uri = entry.getUri();
            uri = FileManagerUtils.withUserInfo(SmbDirFragment.username, SmbDirFragment.password, uri);
            openEntry(uri, entry, null);
        } else {

            SmbFileListEntry smbEntry = (SmbFileListEntry) entry;
            smbEntry.setCredentials(new SmbCredentials(username, password));

            Uri uri = EntryUriProvider.buildEntryUri(entry.getUri());
            openEntry(uri, entry, null);
        }
    }

    @Override
    public void openEntryInApp(FileEntry entry, Bundle extras) {
        // The entry must be an SmbFileListEntry, and credentials are attached only when some are
        // known.
        if (hasCredentials) {
            SmbFileListEntry smbEntry = (SmbFileListEntry) entry;
            smbEntry.setCredentials(new SmbCredentials(username, password));
        }

        super.openEntryInApp(entry, extras);
    }

    @Override
    public DirLoader createLoader() {
        Uri clientHostAuthority = getUri2();

        String path = clientHostAuthority.toString();
        if (!path.endsWith("/")) {
            clientHostAuthority = Uri.parse(path + "/");
        }

        // Without credentials in the uri, the static credentials are cleared to empty strings so
        // the previous login is not reused.
        SmbCredentials ipAndLogin = FileManagerUtils.parseCredentials(clientHostAuthority);
        if (ipAndLogin != null) {

            hasCredentials = true;

            username = ipAndLogin.username;
            password = ipAndLogin.password;

        } else {
            //no login was provided, clear the past one
            username = "";
            password = "";
            hasCredentials = false;
        }

        String uriStr = FileManagerUtils.withHostAuthority(clientHostAuthority).toString();
        String debugMsg = "Opening: " + uriStr + " / " + clientHostAuthority;

        // Starts from the host-based form. If no authenticated session exists, an anonymous client
        // is tried on the full uri, and currentUri switches to that uri on success.
        currentUri = Uri.parse(uriStr);

        SmbFileWrapper client = null;
        if (hasCredentials) {
            //user has credentials, get the client
            client = createSession(currentUri, username, password);
        }

        if (client == null) {
            try {
                client = new SmbFileWrapper(clientHostAuthority);

                currentUri = clientHostAuthority;

            } catch (Exception e) {
                Log.e("SambaDirFragment", "Smb exception:" + e);
                e.printStackTrace();
            }
        }
        // The client is still null if both attempts failed, and the parsed credentials go to the
        // loader either way.
        return new SmbListLoader(client, this, ipAndLogin);
    }

    @Override
    public void applySingleEntryMenu(FileEntry fileEntry, Menu menu) {
        super.applySingleEntryMenu(fileEntry, menu);
        BasicDirFragment.setMenuItemVisible(menu, R.id.rename, false);
    }

    @Override
    public void createFolder(String name) throws Exception {
        FragmentActivity activity = getLifecycleActivity();

        // The folder is created on a background thread rather than in this call.
        new BgThread(new SmbCreateFolderTask(this, name, activity)).start();
    }

    @Override
    public String getFolderTitle(String path, String user) {
        return "Local network";
    }
}
