/*
 * Lists one SMB directory for the fragment. It checks readability by calling canRead reflectively
 * on the wrapped SMB file, then lists the children and wraps each in an SmbFileListEntry. Entries
 * that fail FileFilters.passesBasicChecks are dropped, and the rest carry the loader's
 * credentials. An authentication failure during listing posts the fragment's login prompt instead
 * of failing. An unreadable directory raises an access-denied Message.
 */
package e.k.p0.p3.smb;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.fenlerel.filemano.R;
import com.fenlerel.jcifs.smb.SmbException;
import com.fenlerel.libfilemng.entry.SmbFileListEntry;
import com.fenlerel.libfilemng.fragment.samba.SmbDirFragment;
import com.fenlerel.office.exceptions.Message;

import app.core2.BaseApplication;
import app.accounts.files.FileEntry;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.files.misc.FileFilters;
import e.k.m0.smb.SmbFileWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SmbListLoader extends DirLoader {
	public SmbFileWrapper client;
	public final SmbDirFragment fragment;
	public final SmbCredentials credentials;

	public SmbListLoader(
			SmbFileWrapper client, SmbDirFragment fragment, SmbCredentials paramSmbCredentials) {
		this.client = client;
		this.fragment = fragment;
		credentials = paramSmbCredentials;
	}

	@Override
	public LoadResult loadData2(DirState dirState) throws Throwable {

		// With no client there is nothing to query, so the result is a null list.
		if (client == null) {
			return new LoadResult((List) null);
		}

		String path = client.getPath();
		Uri parse = Uri.parse(path);


		boolean hasCanRead;

		// Any reflective failure, or a null Boolean, counts as unreadable. logOrRethrow sees the
		// exception first and may throw it onward; if it returns, the directory is treated as
		// unreadable.
		try {
			Class<?> fileClass = client.smbFileClass;
			Method canReadMethod = fileClass.getMethod("canRead");
			Object smbFileInst = client.smbFile;
			Boolean canRead = (Boolean) canReadMethod.invoke(smbFileInst);
			if (canRead != null) {
				hasCanRead = canRead;
			} else {
				hasCanRead = false;
			}
		} catch (Exception e) {
			SmbException.logOrRethrow(e);
			hasCanRead = false;
		}


		if (hasCanRead) {

			SmbFileWrapper list[] = null;

			try {
				list = client.listFiles();
			} catch (SmbException e) {

				String fullMessage = e.getMessage();
				if (fullMessage.contains("SmbAuthException")) {
					Handler handler = BaseApplication.mainHandler;
					// Removing before posting keeps at most one pending copy of the login prompt
					// from this runnable, even when several loads fail in a row.
					handler.removeCallbacks(this.fragment.showLoginRunnable);
					handler.post(this.fragment.showLoginRunnable);
					return new LoadResult((List) null);
				} else {
					throw e;
				}
			}

			// An empty directory yields a null list, the same result as a missing client.
			if (list.length <= 0) {
				return new LoadResult((List) null);
			}

			List<FileEntry> entries = new ArrayList<>();

			for (SmbFileWrapper smbFile : list) {
				if (smbFile == null) {
					continue;
				}

				// A failure while wrapping or filtering one child drops only that child; the rest
				// of the listing continues.
				try {
					SmbFileListEntry ent = new SmbFileListEntry(smbFile);
					if (!FileFilters.passesBasicChecks(ent, false)) continue;
					ent.setCredentials(credentials);
					entries.add(ent);
				} catch (Throwable th) {
					Log.getStackTraceString(th);
					continue;
				}
			}
			return new LoadResult(entries);
		}

		// Reached only when canRead was false or could not be determined.
		throw new Message(this.getContext().getString(R.string.box_net_err_access_denied) , false , true);

	}
}
