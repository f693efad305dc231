package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;

/**
 * Click callback for the month subscription button
 */
public final class MonthYearBuyMonthClickListener implements View.OnClickListener {
  /**
   * Activity
   */
  public final GoPremiumFCMonthYearBottomSheet sheet;

  public MonthYearBuyMonthClickListener(GoPremiumFCMonthYearBottomSheet sheet) {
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
    sheet.startBuyMonthIAP();
  }
}
