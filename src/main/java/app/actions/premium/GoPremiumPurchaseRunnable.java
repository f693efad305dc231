package app.actions.premium;

import com.fenlerel.files.GoPremium.GoPremiumFC;

/**
 * Makes the purchase handler's billing check the purchases.
 */
public final class GoPremiumPurchaseRunnable implements Runnable {
  public final GoPremiumFC fc;

  @Override
  public void run() {
    fc._purchaseHandler.billing.checkPurchases();
  }

  public GoPremiumPurchaseRunnable(GoPremiumFC fc) {
    super();

    this.fc = fc;
  }
}
