package app.billing.credit;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.fenlerel.filemano.R;

import e.b.a.a.c_2;
import e.b.a.a.e_2;
import e.b.a.a.f_2;
import e.b.a.a.g_2;
import e.b.a.a.l_2;
import e.b.a.a.m_2;

import java.util.ArrayList;
import java.util.List;

public final class BillingSetupListener implements e_2 {

    public final Activity activity;

    public final String sku;

    public final c_2 client;

    public BillingSetupListener(Activity activity, String sku, c_2 client) {
        this.activity = activity;
        this.sku = sku;
        this.client = client;
    }

    @Override
    public void onBillingSetupFinished(g_2 billingResult) {
        if (billingResult.a != 0) {
            Toast.makeText(activity, R.string.cannot_access_account, Toast.LENGTH_LONG).show();
            return;
        }

        List<String> skuList = new ArrayList<>(1);
        skuList.add(sku);

        l_2 params = new l_2();
        params.a = "inapp";
        params.b = new ArrayList<>(skuList);

        client.d(params, new m_2() {
            @Override
            public void onSkuDetailsResponse(g_2 result, List<SkuDetails> skuDetailsList) {
                if (result.a != 0) {
                    return;
                }

                if (skuDetailsList.size() != 0) {
                    SkuDetails skuDetails = skuDetailsList.get(0);

                    f_2.a flowParamsBuilder = new f_2.a();
                    ArrayList<SkuDetails> detailsList = new ArrayList<>();
                    detailsList.add(skuDetails);
                    flowParamsBuilder.b = detailsList;
                    f_2 flowParams = flowParamsBuilder.a();

                    client.b(activity, flowParams);
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
