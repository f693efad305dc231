package com.fenlerel.converter;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.fc_common.converter.ConverterActivity;

import app.billing.credit.BillingHelper;
import app.billing.credit.BillingSetupListener;
import app.billing.credit.ConversionCredits;
import app.billing.credit.PurchaseUpdateListener;
import app.iap.web.GoPremiumActivity;
import com.fenlerel.registration2.types.PremiumFeatures;
import app.tags.TagManager;

/**
 * The file converter screen when conversions are paid with credits: ConversionCredits tells it
 * when the credit count was loaded or changed (the convert button is updated) and, after a credit
 * purchase, goes on with the conversion or the file pick.
 */
public class FcConverterActivity extends ConverterActivity implements ConversionCredits.CreditsListener {

    public ConversionCredits conversionCredits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: an auto conversion started there may already need to buy credits.
        conversionCredits = new ConversionCredits(this, this);
        super.onCreate(savedInstanceState);
    }

    /** The loaded credit count; until the credits are loaded nothing is free. */
    @Override
    public int getFreeConversions() {
        return ConversionCredits.credits;
    }

    /** A conversion that the credits pay for spends one credit, and the new count is saved. */
    @Override
    public void runConvertOp(boolean replaceExisting) {
        boolean paidByCredit = ConversionCredits.credits > 0 && !PremiumFeatures.CONVERT.isEnabled();
        super.runConvertOp(replaceExisting);
        if (paidByCredit) {
            ConversionCredits.credits--;
            conversionCredits.new SaveCreditsTask().execute(ConversionCredits.credits);
        }
    }

    /** The go-premium button: the premium screen that PurchaseHelper.getGoPremiumComponent picks for the converter's tag. */
    @Override
    public void goPremium() {
        GoPremiumActivity.startGoPremiumFCActivity(this, "convert_files_screen_internal");
    }

    /** The upgrade-to-premium button (GO_PERSONAL): the premium screen for the converter's upgrade tag. */
    @Override
    public void goPersonal() {
        GoPremiumActivity.startGoPremiumFCActivity(this, "convert_files_screen_upgrade_internal");
    }

    /**
     * Starts the store purchase of the credits product; the bought purchase is consumed through
     * conversionCredits, which adds the credits.
     */
    @Override
    public void buyConversions() {
        String sku = TagManager.getString("fc_conversion_iap_id");
        BillingClient client = BillingClient.newBuilder(this).enablePendingPurchases()
                .setListener(new PurchaseUpdateListener(sku, conversionCredits)).build();
        conversionCredits.billingHelper = new BillingHelper(client, conversionCredits);
        client.startConnection(new BillingSetupListener(this, sku, client));
    }
}
