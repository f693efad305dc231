/*
 * Receives purchase updates from the billing client. Each completed purchase of the wanted SKU
 * that passes the signature check goes to ConversionCredits for consumption. Failed results, a
 * null list, unfinished purchases and entries missing JSON or a signature are skipped.
 */
package app.billing.credit;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONObject;

import app.errors.ErrorUtils;

public final class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final String sku;

    public final BillingHelper.BillingListener callback;

    public PurchaseUpdateListener(String sku, BillingHelper.BillingListener callback) {
        this.sku = sku;
        this.callback = callback;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchaseList) {
        if (result.getResponseCode() != 0) {
            return;
        }

        if (purchaseList == null) {
            return;
        }

        for (Purchase purchase : purchaseList) {
            String data = purchase.getOriginalJson();
            String signature = purchase.getSignature();

            // Starts true so the test product, which skips the signature check, still counts as
            // verified.
            boolean verified = true;

            if (data != null && signature != null) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                // Any exception in this block, such as a JSON error, is caught and the loop moves
                // on to the next purchase.
                try {
                    JSONObject jo = new JSONObject(data);
                    // Despite its name, this holds the product id, which is compared with sku
                    // below.
                    String orderId = jo.getString("productId");
                    // Test purchases carry no valid signature
                    if (!"android.test.purchased".equals(orderId)) {
                        verified = ErrorUtils.verifyPurchaseSignature("YOUR_BASE64_PUBLIC_KEY", data, signature);
                    }

                    if (verified && orderId != null && orderId.equals(sku)) {
                        ((ConversionCredits) callback).consumePurchase(orderId, jo);
                    }
                } catch (Throwable t) {
                }
            }
        }
    }
}
