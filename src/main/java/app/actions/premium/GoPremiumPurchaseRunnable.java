package app.actions.premium;

import app.iap.web.PurchaseHelper;

import com.fenlerel.files.GoPremium.GoPremiumFC;

/**
 * Checks the store for purchases again, answering the go-premium screen.
 */
public final class GoPremiumPurchaseRunnable implements Runnable {
  public final GoPremiumFC fc;

  @Override
  public void run() {
    PurchaseHelper.checkIsPurchased(fc);
  }

  public GoPremiumPurchaseRunnable(GoPremiumFC fc) {
    super();

    this.fc = fc;
  }
}
