/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk), which no
 * registry here serves. It starts nothing and loads no ad: initialisation reports failure and
 * every load reports NO_FILL to its listener on the main thread, so the app's no-ad paths run.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /** Never: the network cannot start here. */
    public static boolean isInitialized(Context context) {
        return false;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /** Reports a failed start to the listener on the main thread. */
        public void initialize() {
            final InitListener l = listener;
            if (l == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onInitialized(new InitResult() {
                        @Override
                        public boolean isSuccess() {
                            return false;
                        }

                        @Override
                        public String getMessage() {
                            return "Audience Network is not available in this build";
                        }
                    });
                }
            });
        }
    }
}
