package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCBottomTrial;

/**
 * Buy year button click listener
 */
public final class BottomTrialBuyYearClickListener implements View.OnClickListener {
  /**
   * Configuration clicked
   */
  public final GoPremiumFCBottomTrial trial;

  public BottomTrialBuyYearClickListener(GoPremiumFCBottomTrial trial) {
    super();

    this.trial = trial;
  }

  /**
   * {@inheritDoc}
   *
   * @param v the clicked view
   */
  @Override
  public void onClick(View v) {
    trial.startBuyYearIAP();
  }
}
