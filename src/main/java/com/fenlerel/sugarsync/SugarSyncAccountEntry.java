package com.fenlerel.sugarsync;

import android.graphics.Bitmap;
import android.net.Uri;

import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.common.R;
import com.fenlerel.office.exceptions.InvalidTokenException;
import com.fenlerel.office.exceptions.NetworkException;
import com.fenlerel.office.filesList.IAccountEntry;
import com.fenlerel.office.onlineDocs.UriUtils;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.SugarSyncAccount;
import com.fenlerel.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Represents a SugarSync file, folder (collection of files in SugarSync), 
 * workspace, or Magic Briefcase.
 */
public class SugarSyncAccountEntry extends BaseLockableEntry implements
		IAccountEntry {

	
	//
	//	Fields
	//
	
	
	/**
	 * Enum of resource types.
	 */
	public enum ResourceType {
		UNKNOWN,
		FILE,
		FOLDER,
		SHARED_WITH_ME,
		RECEIVED_SHARE,
		WORKSPACE,
		MAGIC_BRIEFCASE;
	}

	/**
	 * Provides access to the SugarSync API.
	 */
	public SugarSyncAccount _account = null;
	
	/**
	 * The full URI for this entry.
	 */
	private Uri _fullUri = null;
	
	/**
	 * Resource name.
	 */
	public String _name = null;

	/**
	 * The parent URI from which this entry was retrieved
	 */
	private final Uri _parentUri;

	/**
	 * Size in bytes.
	 */
	long _size = -1;
	
	/**
	 * Last-modified date in milliseconds since January 1, 1970.
	 */
	long _lastModified = 0;

	/**
	 * true if this entry is a directory.
	 */
	private boolean _isDir = false;

	/**
	 * The resource ID.
	 */
	public String _resourceID = null;

	/**
	 * The resource type: collection, workspace, magic briefcase, 
	 * shared with me, received share...
	 */
	final ResourceType _resourceType;

	
	//
	//	Constructors
	//


	public SugarSyncAccountEntry(Uri parentUri, ResourceType resourceType) {
		this._parentUri = parentUri;
		_resourceType = resourceType;
		// Every container kind counts as a directory, so only FILE and UNKNOWN entries are not.
		// The value is fixed here because _resourceType is final.
		_isDir =  _resourceType == ResourceType.WORKSPACE ||
				_resourceType == ResourceType.FOLDER ||
				_resourceType == ResourceType.SHARED_WITH_ME ||
				_resourceType ==  ResourceType.RECEIVED_SHARE ||
				_resourceType ==  ResourceType.MAGIC_BRIEFCASE;
	}

	//
	// Implementation of IAccountEntry
	//

	@Override
	public Bitmap createThumbnail(int maxWidth, int maxHeight) {
		Bitmap bmp = null;
		// Any failure, including a null _account, yields a null thumbnail instead of an exception.
		try {
			bmp = _account.getThumbnail(getFullUri(), maxWidth, maxHeight);
		} catch (Throwable e) {
			/** not fatal if doesn't get thumb */
		}

		return bmp;
	}

	@Override
	public BaseAccount getAccount() {
        return _account;
    }

	@Override
    public String getName() {
		return _name;
	}

	@Override
	public boolean isDirectory() {
		return _isDir;
	}

	@Override
	public long getSize() {
		return _size;
	}

	@Override
	public long getLastModified() {
		return _lastModified;
	}

	@Override
	public boolean isFileOrFolder(){
		// Only plain files and folders qualify; workspaces, shares and the briefcase do not.
		return _resourceType == ResourceType.FOLDER ||  _resourceType == ResourceType.FILE;
	}
	
	@Override
	public boolean isPlaceholder() {
		return false;
	}

	@Override
	public void delete() {
		try {
			SugarSyncAccount account = _account;
			Uri uri = getFullUri();
			// Only FILE and FOLDER URIs are deleted; for any other resource type this method
			// returns without sending a request.
			if (SugarSyncUriUtils.getResourceType(uri) == ResourceType.FILE
					|| SugarSyncUriUtils.getResourceType(uri) == ResourceType.FOLDER) {
				URL url = new URL("https://api.sugarsync.com/" + UriUtils.getResourcePath(uri));
				// Retry once the auth token has been renewed
				boolean retry = true;
				// Each InvalidTokenException renews the token and repeats the request on a new
				// connection. Any other IOException leaves the loop and is rethrown as
				// NetworkException.
				while (retry) {
					retry = false;
					try {
						account._connection = ConnectionFactory.create(url);
						account._connection.setMethod("DELETE");
						account._connection.addHeader("Authorization", account._authToken);
						account._connection.addHeader("Content-Type", "application/xml; charset=UTF-8");
						account._connection.checkStatus(account._connection.getStatusCode2(),
								UriUtils.getFileName(uri));
					} catch (InvalidTokenException e) {
						account.renewAuthToken();
						retry = true;
					} finally {
						// Runs on every pass, so a retry never reuses the previous connection and
						// the account is left without one afterwards.
						account.releaseConnection();
						account._connection = null;
					}
				}
			}
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}

	@Override
	public Uri getFullUri() {
		// Built once and cached. An entry with no parent URI stands for the account root.
		if(_fullUri == null){
			if(_parentUri != null)
				_fullUri = SugarSyncUriUtils.buildEntryUri(_parentUri, this);
			else
				_fullUri = _account.toUri();
		}

		return _fullUri;
	}

	@Override
	public String getUriString() {
		// Unlike getFullUri, this is rebuilt on every call from the parent and the encoded name,
		// e.g. the name "a b" is appended as "a%20b".
		Uri fullUri = Uri.withAppendedPath(_parentUri, Uri.encode(getName()));
		return fullUri.toString();
	}

	@Override
	public InputStream openInputStream() {
		try {
            return _account.openInputStream(getFullUri());
		} catch (InvalidTokenException e) {
			throw new RuntimeException(e);
		} 
	}

	@Override
	public boolean isRemote() {
		return true;
	}
	
	/**
	 * Return the resource ID: a rather opaque locator for a SugarSync file or 
	 * folder.
	 * 
	 * @return the SugarSync resource ID, or null if none was set.
	 */
	@Override
	public String getResourceId() {
		return _resourceID;
	}

	/**
	 * Returns true if this Entry is shown with the image icon.
	 * 
	 * @return true if the icon for this file is the image icon
	 */
	@Override
	public boolean isImage() {
		// Depends on initIcon having picked the image drawable from the file extension.
		return getIcon() == R.drawable.image;
	}

	@Override
	protected void initIcon() {
		// RECEIVED_SHARE and FILE both fall to the default case, so their icon comes from the
		// name's extension.
		switch (_resourceType) {
		case WORKSPACE:
			_icon = R.drawable.sugarsync_workspace;
			break;
		case MAGIC_BRIEFCASE:
			_icon = R.drawable.sugarsync_briefcase;  
			break;
		case FOLDER:
		case SHARED_WITH_ME:
			_icon = R.drawable.folder;
			break;
		default:
			_icon = FileUtils.getFileType(getExtension());
			break;
		}
	}

}
