/*
 * Turns an activation result into a trial or temporary license for the key given at construction.
 * A license is set only for code 6 or 7 with 1 to 240 days; the code then sets a dialog flag in
 * the file browser settings and broadcasts the new license level. All three callbacks then drop
 * the key.
 */
package com.fenlerel.registration2;

import com.fenlerel.prefs.PreferenceStore;
import app.billing.purchase.LicenseChangeReceiver;
import app.billing.purchase.LicenseManager;

public final class TrialActivationCallback
  implements ActivationCallback
{
  private String key;

  public TrialActivationCallback(String key)
  {
    this.key = key;
  }

  @Override
  public final void onCancelled()
  {
    this.key = null;
  }

  @Override
  public final void onError(Throwable error)
  {
    this.key = null;
  }

  @Override
  public final void onResult(int resultCode, int days)
  {
    // Example: onResult(6, 30) sets a 30-day trial license, while onResult(7, 0) or onResult(6,
    // 241) changes nothing.
    if (((resultCode == 6) || (resultCode == 7)) && (days > 0) && (days <= 240))
    {
      if (resultCode == 6)
        LicenseManager.get().setTrialLicense(this.key, days);
      else
        LicenseManager.get().setTemporaryLicense(this.key, days);
      PreferenceStore.Editor editor = PreferenceStore.get("filebrowser_settings").edit();
      editor.putBoolean("showPremiumTrialActivatedDialog", true);
      editor.apply();
      LicenseChangeReceiver.sendLicenseChanged(LicenseManager.get().getLicenseLevel());
    }
    this.key = null;
  }
}
