/*
 * Loads one remote FTP directory as list entries. loadData2 gets a client from FtpImpl.INST for
 * the uri and server and sends CWD for the path, making up to three attempts when the connection
 * closes or a socket error occurs. It then lists the directory on that same client and hands the
 * files to toEntries. toEntries wraps them in FtpEntry objects that share the client, the uri
 * string as their path, and the server.
 */
package com.fenlerel.libfilemng.fragment.ftp;

import android.net.Uri;
import android.text.TextUtils;

import com.fenlerel.libfilemng.FtpServer;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.cryptography.SecureFileManager;
import com.fenlerel.libfilemng.entry.FtpEntry;
import com.fenlerel.libfilemng.fragment.ListEntryLoader;
import com.fenlerel.libfilemng.fragment.ListResult;
import com.fenlerel.libfilemng.servers.EntryFilter;
import com.fenlerel.networking.FtpImpl;
import app.about.HiddenFilesSettings;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.exceptions.ServerErrorException;
import com.fenlerel.office.filesList.IListEntry;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public final class FtpDirLoader extends ListEntryLoader
{
    private Uri uri;
    FtpServer server;

    public FtpDirLoader(Uri uri, final FtpServer server)
    {
        this.uri = uri;
        this.server = server;
    }

    /**
     * Skips null items and items whose first permission flag is unset. When protection is enabled,
     * a matching entry named ".file_commander_files_do_not_delete" is not added itself; its listed
     * contents are added flat in its place. Every other entry is added only when EntryFilter
     * accepts it.
     */
    private List<IListEntry> toEntries(FTPFile[] ftpFiles, final FTPClient ftpClient)
    {
        List<IListEntry> files = new ArrayList<IListEntry>();

        if (ftpFiles != null)
        {
            for (FTPFile file : ftpFiles)
            {
                if (file == null)
                    continue;
                // the owner may read the file
                if (file._permissions[0][0])
                {
                    final FtpEntry ftpEntry = new FtpEntry(file);
                    if (SecureFileManager.isProtectionEnabled() && file.a() && file._name.equalsIgnoreCase(".file_commander_files_do_not_delete"))
                    {
                        try
                        {
                            // The client, path and server are assigned before the entry's uri is
                            // taken and listed.
                            ftpEntry._ftpClient = ftpClient;
                            ftpEntry._path = uri.toString();
                            ftpEntry._server = server;
                            IListEntry[] l = UriOps.enumFolder(ftpEntry.getUri(), HiddenFilesSettings.isShowHiddenEnabled(), null, null);
                            // A null result from enumFolder would fail in Arrays.asList and be
                            // swallowed by the catch, so the folder adds nothing.
                            files.addAll(Arrays.asList(l));
                        }
                        catch (Throwable t)
                        {
                            // the protected folder could not be listed; it is skipped
                        }
                    }
                    else
                    {
                        if (EntryFilter.accept(ftpEntry))
                        {
                            ftpEntry._ftpClient = ftpClient;
                            ftpEntry._path = uri.toString();
                            ftpEntry._server = server;
                            files.add(ftpEntry);
                        }
                    }
                }
            }
        }

        return files;
    }

    /**
     * Changes into the directory, reconnecting when the connection was lost, and lists it.
     *
     * @return a result with entries in it
     */
    @Override
    protected final ListResult<IListEntry> loadData2()
            throws IOException
    {
        List<IListEntry> files = null;

        String path = uri.getPath();

        // A null or empty path becomes the root, so a uri with only a host lists "/".
        if (TextUtils.isEmpty(path))
            path = "/";

        boolean pathFound = false;
        // countRetries counts attempts from 1 and only connection failures raise it: after the
        // third failure it reaches 4, which exceeds maxRetries and ends the loop.
        int countRetries = 1;
        final int maxRetries = 3;
        FTPClient ftpClient;

        do
        {
            // A fresh client is requested on every attempt, after a failed one has been dropped.
            ftpClient = FtpImpl.INST.getFtpClient(uri, server);

            try
            {
                pathFound = FTPReply.b(ftpClient.a(FTPCmd.CWD, path));
                if (!pathFound)
                    break; // the server answered, so retrying does not help
            }
            catch (FTPConnectionClosedException ex)
            {
                if (ftpClient.c())
                {
                    try
                    {
                        // disconnect
                        ftpClient.b();
                    }
                    catch (Exception e)
                    {
                        // ignored, a new client is requested anyway
                    }
                }
                // Other IOExceptions are not caught here and leave loadData2 at once.
                countRetries++;
            }
            catch (SocketException ex)
            {
                if (ftpClient.c())
                {
                    try
                    {
                        // disconnect
                        ftpClient.b();
                    }
                    catch (Exception e)
                    {
                        // ignored, a new client is requested anyway
                    }
                }
                countRetries++;
            }
        }
        while (!pathFound && countRetries <= maxRetries);

        // Reached both when the server refused CWD and when all attempts failed on the connection;
        // both cases are reported as not found.
        if (!pathFound)
            throw new RemoteFileNotFoundException("Directory not found.");

        try
        {
            // The listing runs on the client that changed directory. A failure here or in
            // toEntries is rethrown as ServerErrorException with the original as its cause.
            FTPFile[] ftpFiles = ftpClient.s();
            files = toEntries(ftpFiles, ftpClient);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServerErrorException(e.getMessage(), e);
        }

        ListResult<IListEntry> ret = new ListResult<IListEntry>(files);

        return ret;
    }
}
