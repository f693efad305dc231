/*
 * Declares what the office code needs from a cloud-account backend: checking, listing, finding and
 * deleting accounts by Uri, building file-manager fragments for them, opening and uploading
 * streams, creating folders, and registering newly added accounts. Many methods are deprecated and
 * take or return plain Object, so callers must know the concrete types the implementation uses.
 * NullAccountHandler implements the whole contract with empty results.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.box.restclientv2.exceptions.BoxRestException;
import com.microsoft.live.LiveOperationException;
import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.exceptions.DuplicateFileOnServerException;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.util.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public interface AccountHandler
{
    /**
     * Notified with the account that changed; a single global listener is installed through
     * replaceGlobalNewAccountListener.
     */
    interface AccountListener
    {
        void onAccountChanged(BaseAccount account);
    }


	boolean accountExist(Uri accountUri);
	BasicDirFragment createAccountsListFragment();
	BasicDirFragment createAccountFilesFragment(Uri accountUri);
	@Deprecated
	Object createEntryForUriImpl(Uri uri);
	boolean deleteAccount(Uri accountUri);
	@Deprecated
	Object[] enumAccountImpl(Uri uri, Object runState, boolean addFiles) throws CanceledException, IOException, ParserConfigurationException, JSONException, SAXException;
	@Deprecated
	void enumAccountsImpl(ArrayList<Object> result, boolean addNoAccount);
	@Deprecated
	Object findAccountImpl(Uri uri);
	@Deprecated
	int getFileNameSensitivityImpl(Object accountUri);
	List<com.fenlerel.libfilemng.fragment.UriKey> getLocationInfo(Uri uri);
	@Deprecated
	boolean isGDriveTypeImpl(Object accountUri);
	InputStream openInputSream(Uri uri);
	Callback uploadFileToDorleRia(Uri uri, Uri destParentUri, String fileName, ProgressListener listener, String charsetName);

	@Deprecated
	Object uploadStreamImpl(Object parentUri, Uri sourceUri, String fileName, InputStream inputStream, String charsetName, String mimeType, long size, boolean isPrivateFile) throws CanceledException, DuplicateFileOnServerException, IOException, JSONException;

	BaseAccount createDummy(AccountType type, String errorMessage);
	BaseAccount createGoogleAccount(String email);
	/**
	 * The void overload returns nothing. The other takes a saveAccount flag and returns a
	 * BaseAccount.
	 */
	void handleAddAcount(BaseAccount account);
	BaseAccount handleAddAcount(BaseAccount account, boolean saveAccount);
	void replaceGlobalNewAccountListener(AccountListener listener);

    @Deprecated
    Object createNewFolderSyncImpl(Uri parentUri, String accountName) throws BoxRestException, LiveOperationException, CanceledException, Message, IOException, JSONException;
    @Deprecated
    Object createNewFolderSyncImpl(Uri parentUri, BaseAccount account, String newFolderName) throws BoxRestException, LiveOperationException, CanceledException, Message, IOException, JSONException;
	Object createDorleRiaEntry(String remotePath, FileInfo fi);
}
