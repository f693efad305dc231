package com.fenlerel.connect.client.push;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenlerel.monetization.AnonUtils;

public class PushIdListenerService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        AnonUtils.fetchFcmToken(getApplicationContext());
        AnonUtils.reportAnonData();
    }
}
