package app.billing.credit;

import com.google.android.gms.internal.play_billing.zza;
import com.fenlerel.converter.FcConverterActivity;
import com.fenlerel.fc_common.converter.ConverterActivity;

import app.core.PermissionCallback;
import app.files.PermissionUtils;
import app.billing.purchase.GooglePlayInAppBilling;
import e.b.a.a.c_2;
import e.b.a.a.d_2;
import e.b.a.a.g_2;
import e.b.a.a.i_2;
import e.b.a.a.r;

import java.util.concurrent.ExecutorService;

public final class ConsumeListener implements i_2 {

    public final BillingHelper owner;

    public final String sku;

    public ConsumeListener(BillingHelper owner, String sku) {
        this.owner = owner;
        this.sku = sku;
    }

    @Override
    public final void c(g_2 billingResult, String s) {
        if (GooglePlayInAppBilling.mapResponseCode(billingResult) == 0) {
            ConversionCredits conversionCredits = (ConversionCredits) owner.listener;
            ConversionCredits.credits += ConversionCredits.creditStep;

            // Persist the new credits once storage access is available
            PermissionCallback callback = new CreditCallback(conversionCredits);
            if (!PermissionUtils.requestPermission(conversionCredits.activity, 1, callback)) {
                callback.onResult(true);
            }

            ConversionCredits.CreditsListener creditsListener = conversionCredits.listener;
            if (creditsListener != null) {
                ConverterActivity converterActivity = (FcConverterActivity) creditsListener;
                if (converterActivity.fileInfo.getUri() != null) {
                    converterActivity.startConversion(false);
                } else {
                    converterActivity.pickFile();
                }
            }
            conversionCredits.billingHelper = null;
        }

        c_2 client = owner.client;
        if (client != null) {
            // Close the connection to the billing service
            d_2 clientImpl = (d_2) client;
            try {
                clientImpl.d.a();
                if (clientImpl.g != null) {
                    r connection = clientImpl.g;
                    synchronized (connection.L) {
                        connection.N = null;
                        connection.M = true;
                    }
                }
                if (clientImpl.g != null && clientImpl.f != null) {
                    zza.zzj("BillingClient", "Unbinding from service.");
                    clientImpl.e_3.unbindService(clientImpl.g);
                    clientImpl.g = null;
                }
                clientImpl.f = null;
                ExecutorService executor = clientImpl.q;
                if (executor != null) {
                    executor.shutdownNow();
                    clientImpl.q = null;
                }
            } catch (Exception e) {
                zza.zzk("BillingClient", "There was an exception while ending connection: " + e);
            } finally {
                clientImpl.a_4 = 3;
            }
        }
    }
}
