// Stand-in for com.google.android.gms.auth.api.phone.SmsRetrieverClient (see SmsRetriever).
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    /** How long the real retriever waits for a message. */
    public static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;

    private final Context context;

    SmsRetrieverClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Starts waiting; the app's own package receives the TIMEOUT broadcast when the wait ends. */
    public Task<Void> startSmsRetriever() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Intent timeout = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
            timeout.setPackage(context.getPackageName());
            timeout.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT));
            context.sendBroadcast(timeout);
        }, TIMEOUT_MILLIS);
        return Tasks.forResult(null);
    }
}
