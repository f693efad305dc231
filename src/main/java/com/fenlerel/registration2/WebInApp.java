package com.fenlerel.registration2;

import android.content.Intent;

import com.fenlerel.prefs.PreferenceStore;

import java.io.Serializable;
import java.util.Date;

public final class WebInApp implements PurchaseFlow
{
    public static String getNonce()
    {
        // Null when no nonce has been stored under "webInApp".
        return PreferenceStore.get("webInApp").getString("nonce", null);
    }

    @Override
    public void onActivityResult(int requestCode, Intent data)
    {
    }

    @Override
    public void onFinished()
    {
    }

    /**
     * No serialVersionUID is declared, so adding or changing fields changes the serialized class
     * identity.
     */
    public static class WebPaymentInfo implements Serializable
    {
        public Date validFrom;
        public String transactionId;
        public String inAppId;
    }

}
