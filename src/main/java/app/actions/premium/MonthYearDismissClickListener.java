/*
 * Dismisses the month/year sheet on click, reporting RESULT_OK before the exit animation and
 * recording EULA acceptance if it was not yet given.
 */
package app.actions.premium;

import android.app.Activity;
import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet;

import app.eula.EulaUtils;

/**
 * Click callback for the dismiss button
 */
public final class MonthYearDismissClickListener implements View.OnClickListener {
  /**
   * Activity
   */
  public final GoPremiumFCMonthYearBottomSheet sheet;

  public MonthYearDismissClickListener(GoPremiumFCMonthYearBottomSheet sheet) {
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
    // Detaching the listener keeps further taps from dismissing twice; a null view skips this
    // step.
    if (view != null) {
      view.setOnClickListener(null);
    }
    sheet.setResult(Activity.RESULT_OK);
    sheet.animateOut(true);
    if (!EulaUtils.isAccepted()) {
      EulaUtils.accept();
    }
  }
}
