/*
 * Implements InAppPurchaseApi with empty result and finish handlers; getNonce returns the "nonce"
 * stored in the "webInApp" preferences, or null when none is stored.
 */
package com.fenlerel.registration2;

import android.content.Intent;

import prefs.sync.PrefsUtil;

import java.io.Serializable;
import java.util.Date;

public final class WebInApp implements InAppPurchaseApi
{
    public static String getNonce()
    {
        return PrefsUtil.getPrefs("webInApp").getString("nonce", null);
    }

    public void onActivityResult(int requestCode, Intent data)
    {
    }

    public void onFinished()
    {
    }

    /**
     * Serializable holder for a web payment's start date, transaction id and in-app id.
     */
    public static class WebPaymentInfo implements Serializable
    {
        public Date validFrom;
        public String transactionId;
        public String inAppId;
    }

}
