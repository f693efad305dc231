/*
 * Base for file and folder entries. It holds the account, parent uri and editable flag, and builds
 * deletion and uris on top of the id, type and name that subclasses supply.
 */
package com.fenlerel.boxnet;

import android.net.Uri;

import com.box.boxjavalibv2.dao.BoxResourceType;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.fenlerel.libfilemng.entry.BaseLockableEntry;
import com.fenlerel.office.filesList.IAccountEntry;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.office.onlineDocs.accounts.BoxNetAccountV2;

public abstract class BoxNetListEntry extends BaseLockableEntry implements IAccountEntry
{
	protected final BoxNetAccountV2 _account;
	private Uri _parentUri;
	private Uri _uri;
	private final boolean _editable;

	protected BoxNetListEntry(BoxNetAccountV2 acc, Uri parentUri, boolean editable)
	{
		_account = acc;
		_parentUri = parentUri;
		_editable = editable;
	}

	@Override
	public final BaseAccount getAccount()
	{
		return _account;
	}

	@Override
	public final boolean isEditable()
	{
		return _editable;
	}

	@Override
	public final boolean isShared()
	{
		return false;
	}
	
	/**
	 * Deletes by item type: folders through the folder manager and files through the file manager.
	 * Any other type deletes nothing but still has its token checked. Every failure, including
	 * ACCOUNT_REFRESHED, is rethrown wrapped in a RuntimeException.
	 */
	@Override
	public final void delete()
 {
		final BoxNetClient boxClient = getClient();
		try
		{
			final String itemId = getItemId();
			final String itemType = getItemType();
			if (BoxResourceType.FOLDER.toString().equals(itemType))
			{
				BoxFolderRequestObject requestObject = BoxFolderRequestObject.deleteFolderRequestObject(true);
				boxClient.client.getFoldersManager().deleteFolder(itemId, requestObject);
			}
			else if (BoxResourceType.FILE.toString().equals(itemType))
			{
				BoxFileRequestObject requestObject = BoxFileRequestObject.deleteFileRequestObject();
				boxClient.client.getFilesManager().deleteFile(itemId, requestObject);
			}
			boxClient.checkTokenRefresh();
		} catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
	}
	
	protected abstract String getItemId();
	protected abstract String getItemType();

	/**
	 * The uri is built on first use and cached, because it needs getItemId and getName. Those read
	 * subclass fields that are assigned only after this class's constructor returns.
	 */
	@Override
	public final Uri getUri()
	{
		if (_uri == null)
			_uri = BoxNetUris.buildEntryUri(_parentUri, getItemId(), getName(), _editable);
		return _uri;
	}
	
	public final BoxNetClient getClient()
	{
		return _account.getClient();
	}
}
