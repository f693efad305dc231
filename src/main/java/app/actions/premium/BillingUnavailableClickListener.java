package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;

/**
 * On Billing unavailable click callback
 */
public final class BillingUnavailableClickListener implements View.OnClickListener {
  /**
   * Activity
   */
  public final GoPremiumFCMonthYearBottomSheet sheet;

  public BillingUnavailableClickListener(GoPremiumFCMonthYearBottomSheet sheet) {
    super();

    this.sheet = sheet;
  }

  /**
   * {@inheritDoc}
   *
   * @param view the clicked view
   */
  @Override
  public void onClick(View view) {
    sheet.billingUnavailableResolution.run();
  }
}
