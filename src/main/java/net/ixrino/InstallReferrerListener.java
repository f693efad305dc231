package net.ixrino;

import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;

/**
 * Saves and tracks the install referrer from the library connection, unless a referrer was already
 * recorded.
 */
public final class InstallReferrerListener implements InstallReferrerStateListener {
    public final InstallReferrerClient client;

    public InstallReferrerListener(InstallReferrerClient client) {
        this.client = client;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Once a referrer has been stored, nothing is saved or tracked here; the connection is
        // only ended.
        if (ReferrerReceiver.ReferrerInfoPrefs.isReferrerReceived()) {
            // already processed
            client.endConnection();
            return;
        }

        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    // A RemoteException is logged, but the connection is still ended and the error
                    // event below is skipped.
                    ReferrerDetails response = client.getInstallReferrer();
                    String referrer = response.getInstallReferrer();
                    ReferrerReceiver.saveReferrer(referrer);
                    ReferrerReceiver.trackReferrerEvent("library", responseCode, referrer);
                } catch (RemoteException e) {
                    Log.e("ReferrerReceiver", "Error loading campaign information");
                    e.printStackTrace();
                }
                // The connection is ended here on OK. Other codes fall through to an error log and
                // an event with a null referrer, and end the connection after that.
                client.endConnection();
                return;

            default:
                // error
                break;
        }
        Log.e("ReferrerReceiver", "Error loading campaign information");
        ReferrerReceiver.trackReferrerEvent("library", responseCode, /*referrer*/null);
        client.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        // not needed
    }
}
