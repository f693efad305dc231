/*
 * Contract for cloud printing: a print controller for an activity, the persisted accounts for a
 * preferred type, and a login that reports through DriveUtils.LoginCallback.
 */
package com.fenlerel.office;

import android.app.Activity;

import com.fenlerel.gcp.CloudPrintCallbacks;
import com.fenlerel.office.onlineDocs.DriveUtils;

public interface CloudPrintHandler
{
	CloudPrintCallbacks getPrintController(Activity activity);
	PersistedAccount[] getPersistedAccounts(int preferedType);
	void loginCloudPrint(DriveUtils.LoginCallback callback, Activity activity);
}
