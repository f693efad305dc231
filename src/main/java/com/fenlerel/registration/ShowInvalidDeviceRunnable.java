/*
 * Runnable that shows an alert with the reg_not_valid_device message on the Registration's
 * activity, then reports an unsuccessful purchase to its dialog.
 */
package com.fenlerel.registration;

import android.app.AlertDialog;

import com.fenlerel.office.common.R;

final class ShowInvalidDeviceRunnable
  implements Runnable
{
  private final Registration registration;

  ShowInvalidDeviceRunnable(Registration registration)
  {
    this.registration = registration;
  }

  @Override
  public final void run()
  {
	  new AlertDialog.Builder(registration.activity)
		.setMessage(R.string.reg_not_valid_device)
		.show();
	  
    // show() returns before the alert is dismissed, so the purchase result is reported while the
    // alert is still visible.
    if (registration.dialog != null)
    	registration.dialog.onPurchaseComplete(false);
  }
}
