// Stand-in for com.google.android.gms.auth.api.phone.SmsRetriever (Google Play services, not served
// here). No SMS service exists on this host, so no message ever arrives: like the real retriever,
// a started wait ends after five minutes with an SMS_RETRIEVED broadcast whose status is TIMEOUT.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
