/*
 * Handles SMS Retriever broadcasts. On success, the message is saved in prefs and passed to each
 * listener in the registry. On timeout, ReceivedSMSListener entries get an empty string. Each
 * reference is cleared and removed as it is visited, so a registration gets at most one result,
 * and a second result needs a fresh registration.
 */
package app.core2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import prefs.sync.PrefsUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsReceiver extends BroadcastReceiver {
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so the loops below can remove entries while
     * they walk the list.
     */
    public static List<WeakReference<?>> receivers = new CopyOnWriteArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        com.fenlerel.android.ui.Debug.check(intent.getAction().equals(SmsRetriever.SMS_RETRIEVED_ACTION));
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS: {
                String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                PrefsUtil.putString2("lastReceivedSmsData", "lastSmsKey", message);
                for (WeakReference <?> receiverRef: receivers) {
                    Object receiver = receiverRef.get();
                    // A referent that was already collected yields null, fails both instanceof
                    // tests and is still removed.
                    receiverRef.clear();
                    receivers.remove(receiverRef);
                    // A receiver that implements both interfaces gets both calls with the same
                    // message.
                    if (receiver instanceof ILoginTaskProvider) {
                        ((ILoginTaskProvider) receiver).setDataReceived(message);
                    }
                    if (receiver instanceof ReceivedSMSListener) {
                        ((ReceivedSMSListener) receiver).onSms(message);
                    }
                }
                break;
            }
            case CommonStatusCodes.TIMEOUT: {
                for (WeakReference <?> receiverRef: receivers) {
                    Object receiver = receiverRef.get();
                    receiverRef.clear();
                    receivers.remove(receiverRef);
                    if (receiver instanceof ReceivedSMSListener)
                        ((ReceivedSMSListener)receiver ).onSms("");
                }
                break;
            }
        }
    }

    public static void startSmsListener() {
        // Clearing the stored message first keeps a result from an earlier session from being read
        // as the new one.
        PrefsUtil.removePref("lastReceivedSmsData", "lastSmsKey");
        SmsRetriever.getClient(BaseApplication.get()).startSmsRetriever();
    }
}
