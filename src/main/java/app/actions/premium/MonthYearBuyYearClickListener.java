package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;

/**
 * Click callback for the year subscription button
 */
public final class MonthYearBuyYearClickListener implements View.OnClickListener {
  /**
   * Activity
   */
  public final GoPremiumFCMonthYearBottomSheet sheet;

  public MonthYearBuyYearClickListener(GoPremiumFCMonthYearBottomSheet sheet) {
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
    sheet.startBuyYearIAP();
  }
}
