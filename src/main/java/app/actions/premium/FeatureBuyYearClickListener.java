package app.actions.premium;

import android.view.View;

import com.fenlerel.files.GoPremium.GoPremiumFCFeature;

/**
 * Listener for the yearly subscription buy click
 */
public final class FeatureBuyYearClickListener implements View.OnClickListener {
  /**
   * Feature configuration
   */
  public final GoPremiumFCFeature feature;

  public FeatureBuyYearClickListener(GoPremiumFCFeature feature) {
    super();

    this.feature = feature;
  }

  /**
   * {@inheritDoc}
   *
   * @param v the clicked view
   */
  @Override
  public void onClick(View v) {
    feature.startBuyYearIAP();
  }
}
