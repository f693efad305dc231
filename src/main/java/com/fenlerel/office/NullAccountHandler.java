/*
 * Implements AccountHandler with empty results. Boolean methods return false, object and array
 * methods return null, getFileNameSensitivityImpl returns 0, and void methods do nothing. Callers
 * must therefore handle null fragments, streams, location lists and accounts. uploadFileToDorleRia
 * is the one method that reports back, by passing an UnsupportedOperationException to its
 * listener.
 */
package com.fenlerel.office;

import android.net.Uri;

import com.fenlerel.connect.common.files.FileInfo;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.UriKey;
import com.fenlerel.office.onlineDocs.AccountType;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.util.Callback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class NullAccountHandler implements AccountHandler
{
	public final boolean accountExist(final Uri accountUri) {return false;}
	public final BasicDirFragment createAccountsListFragment() {return null;}
	public final BasicDirFragment createAccountFilesFragment(final Uri accountUri) {return null;}
	public final Object createEntryForUriImpl(final Uri uri) {return null;}
	public final boolean deleteAccount(final Uri accountUri) {return false;}
	/**
	 * Returns null rather than an empty array, and throws none of the checked exceptions the
	 * interface declares.
	 */
	public final Object[] enumAccountImpl(final Uri uri, final Object runState, final boolean addFiles) {return null;}
	public final void enumAccountsImpl(final ArrayList<Object> result, final boolean addNoAccount) {}
	public final Object findAccountImpl(final Uri uri) {return null;}
	public final int getFileNameSensitivityImpl(final Object accountUri) {return 0;}
    public final List<UriKey> getLocationInfo(final Uri uri) {return null;}
	public final boolean isGDriveTypeImpl(final Object accountEntry) {return false;}
	public final InputStream openInputSream(final Uri uri) {return null;}
	public final Object uploadStreamImpl(final Object parentUri, final Uri sourceUri, final String fileName, final InputStream inputStream, final String charsetName, final String mimeType, final long size, final boolean isPrivateFile) {return null;}
	public final BaseAccount createDummy(final AccountType type, final String errorMessage) {return null;}
	public final BaseAccount createGoogleAccount(final String email) {return null;}
	/**
	 * The account is dropped without being stored; the two-argument overload below also returns
	 * null, whatever saveAccount is.
	 */
	public final void handleAddAcount(final BaseAccount account) {}
	public final BaseAccount handleAddAcount(final BaseAccount account, final boolean saveAccount) {return null;}
	public final void replaceGlobalNewAccountListener(AccountListener listener) {}
    public final Callback uploadFileToDorleRia(Uri destParentUri, Uri sourceUri, String sourcePath, ProgressListener listener, String thumbPath)
    {
        // The listener may be null. When one is given, the error is delivered synchronously before
        // this returns a null Callback.
        if (listener != null)
            listener.onError(new UnsupportedOperationException());
        return null;
    }

    @Override
    public final Object createNewFolderSyncImpl(Uri parentUri, String accountName)
    {
        return null;
    }

    @Override
    public final Object createNewFolderSyncImpl(Uri parentUri, BaseAccount baseAccount, String newFolderName)
    {
        return null;
    }

	@Override
	public final Object createDorleRiaEntry(String remotePath, FileInfo fi) {
		return null;
	}
}
