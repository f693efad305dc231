/*
 * Empty CloudPrintHandler: the print controller and the persisted accounts are both null, and
 * loginCloudPrint returns without calling the callback, so a caller waiting on it gets no result.
 */
package com.fenlerel.office;

import android.app.Activity;

import com.fenlerel.gcp.CloudPrintCallbacks;
import com.fenlerel.office.onlineDocs.DriveUtils;

public final class NullCloudPrintHandler implements CloudPrintHandler
{
	public final CloudPrintCallbacks getPrintController(final Activity activity) {return null;}
	public final PersistedAccount[] getPersistedAccounts(final int preferedType) {return null;}
	public final void loginCloudPrint(final DriveUtils.LoginCallback callback, final Activity activity) {}
}
