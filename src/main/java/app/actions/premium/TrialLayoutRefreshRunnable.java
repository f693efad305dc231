package app.actions.premium;

import android.view.ViewGroup;

import com.fenlerel.files.GoPremium.GoPremiumFCBottomTrial;

/**
 * Triggers trial layout refreshing
 */
public final class TrialLayoutRefreshRunnable implements Runnable {
  /**
   * Holder of the trial whose popup container is laid out again
   */
  public final GoPremiumFCBottomTrial holder;

  /**
   * Construct runnable for refreshing trial layout
   * @param holder trial to refresh
   *
   */
  public TrialLayoutRefreshRunnable(GoPremiumFCBottomTrial holder) {
    super();

    this.holder = holder;
  }

  /**
   * Runnable action to execute
   */
  @Override
  public void run() {
    ViewGroup popupContainer = holder.popupContainer;
    if (popupContainer != null) popupContainer.requestLayout();
  }
}
