/*
 * Runnable that shows an alert with the reg_no_more_license message on the Registration's
 * activity, then reports an unsuccessful purchase to its dialog.
 */
package com.fenlerel.registration;

import android.app.AlertDialog;

import com.fenlerel.office.common.R;

final class ShowNoLicenseRunnable
  implements Runnable
{
  private final Registration registration;

  ShowNoLicenseRunnable(Registration registration)
  {
    this.registration = registration;
  }

  @Override
  public final void run()
  {
	  new AlertDialog.Builder(registration.activity)
		.setMessage(R.string.reg_no_more_license)
		.show();
    
    // The purchase result is reported right after show(), without waiting for the user to close
    // the alert.
    if (registration.dialog != null)
    	registration.dialog.onPurchaseComplete(false);
  }
}
