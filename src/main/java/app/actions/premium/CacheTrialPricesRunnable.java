package app.actions.premium;

import com.fenlerel.files.GoPremium.GoPremiumFC;

import app.iap.web.GoPremiumActivity;

/**
 * Initiates trial popup prices cache.
 */
public final class CacheTrialPricesRunnable implements Runnable {
  /**
   * Singleton instance
   */
  public static final CacheTrialPricesRunnable INSTANCE = new CacheTrialPricesRunnable();

  @Override
  public void run() {
    // Read only; makes sure GoPremiumFC is initialized
    int resultSuccess = GoPremiumFC.RESULT_SUCCESS;
    GoPremiumActivity.cacheTrialPopupPrices();
  }
}
