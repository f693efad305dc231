/*
 * On each Firebase instance ID token refresh, calls AnonUtils to fetch the FCM token and then to
 * report data.
 */
package com.fenlerel.connect.client.push;

import com.google.firebase.iid.FirebaseInstanceIdService;
import app.anon.AnonUtils;

public class PushIdListenerService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        AnonUtils.fetchFcmToken(getApplicationContext());
        AnonUtils.reportAnonData();
    }
}
