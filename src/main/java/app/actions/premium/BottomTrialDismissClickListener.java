/*
 * Dismisses the bottom trial popup: the clicked view stops listening, then the trial animates out.
 */
package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCBottomTrial;

/**
 * Dismiss button listener
 */
public final class BottomTrialDismissClickListener implements View.OnClickListener {
  /**
   * Configuration clicked
   */
  public final GoPremiumFCBottomTrial trial;

  public BottomTrialDismissClickListener(GoPremiumFCBottomTrial trial) {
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
    // Removing this listener first keeps repeated taps from running the dismiss again during the
    // exit animation.
    if (v != null) {
      v.setOnClickListener(null);
    }
    trial.animateOut(true);
  }
}
