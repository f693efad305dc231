/*
 * Presents one Amazon Drive node, parsed into an AmazonDriveItem, as a remote file-list entry.
 * Name, kind, size and timestamp are read from that item. Deletion and content reads go through
 * the shared AmazonDriveClient, which supplies the token and endpoints that its ensureSession sets
 * up. The entry's URI is the parent URI with a name-and-id segment appended, built on first use
 * and then cached.
 */
package com.fenlerel.amazon;

import android.net.Uri;

import com.fenlerel.amazon.request.AmazonDriveRequest;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.filesList.IAccountEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AmazonDriveAccountEntry extends BaseLockableEntry implements IAccountEntry {
	private final AmazonDriveClient _client;
	private final AmazonDriveItem _file;
	private final Uri _parentUri;
	private Uri _realUri;

	public AmazonDriveAccountEntry(AmazonDriveClient client, AmazonDriveItem file, Uri parent) {
		_client = client;
		_file = file;
		_parentUri = parent;
	}

	@Override
	public BaseAccount getAccount() {
		return _client.account;
	}

	@Override
	public String getFileName() {
		return _file.itemName;
	}

	@Override
	public boolean isDirectory() {
		return "FOLDER".equals(_file.kind);
	}

	@Override
	public long getFileSize() {
		// Only FILE nodes get contentProperties from AmazonDriveItem.fromJson, so folders report
		// -1.
		return _file.contentProperties != null ? _file.contentProperties.size : -1;
	}

	@Override
	public long getTimestamp() {
		String modTime = _file.modifiedDate;
		// A trailing Z is rewritten to the numeric offset +00:00 before parsing. If parsing still
		// fails, the stack trace is printed and the method returns 0.
		if (modTime.endsWith("Z"))
			modTime = modTime.replace("Z", "+00:00");

		SimpleDateFormat df = new SimpleDateFormat("y-MM-dd'T'HH:mm:ss.SSSZ");
		long result = 0;
		try {
			result = df.parse(modTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public boolean isDeletable() {
		return true;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public void deleteEntry() throws CanceledException {
		try {
			AmazonDriveClient client = this._client;
			String fileId = this._file.itemId;
			boolean again;

			// Each InvalidTokenException triggers an interactive reauthorize and then a fresh
			// attempt. reauthorize throws on error or cancel, which ends the loop.
			do {
				again = false;
				try {
					client.ensureSession();
					// Moving to trash is a PUT on trash/{id}. The request is rebuilt on every pass
					// so it carries the token that ensureSession may have just fetched.
					AmazonDriveRequest request = new AmazonDriveRequest(client.accessToken, client.contentEndpoint, client.metadataEndpoint);
					request.httpMethod = "PUT";
					request.useDriveApi = false;
					List<String> path = new ArrayList<String>(2);
					path.add("trash");
					path.add(fileId);
					request.addPathSegments(path);
					request.addQueryParams(new HashMap<String, String>(1));
					request.execute();
				} catch (final InvalidTokenException e) {
					again = true;
					client.reauthorize();
				}
			} while (again);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}

	@Override
	public Uri getRealUri() {
		if (_realUri == null) {
			// Example: name report.pdf and id abc under parent P give P with the segment
			// report.pdf*abc appended.
			_realUri = Uri.withAppendedPath(_parentUri, getFileName() + "*" + _file.itemId);
		}
		return _realUri;
	}

	@Override
	public InputStream getContentStream() {
		try {
			return _client.openContentStream(_file.itemId);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public String getFileId() {
		return this._file.itemId;
	}
}
