/*
 * Stand-in for the AdMost mediation SDK (admost.sdk), which no registry here serves. It starts
 * (so the app can go on) but loads no ad: every load reports status 400 (no fill) to its listener
 * on the main thread, and purchase tracking reports that it could not validate.
 */
package admost.sdk.base;

import android.app.Activity;

import java.util.logging.Level;

public class AdMostConfiguration {
    final String appId;
    final boolean httpLogging;
    final Level logLevel;
    final boolean userConsent;

    AdMostConfiguration(Builder b) {
        this.appId = b.appId;
        this.httpLogging = b.httpLogging;
        this.logLevel = b.logLevel;
        this.userConsent = b.userConsent;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        final String appId;
        boolean httpLogging;
        Level logLevel = Level.OFF;
        boolean userConsent;

        public Builder(Activity activity, String appId) {
            this.appId = appId;
        }

        public Builder setHttpLoggingEnabled(boolean enabled) {
            this.httpLogging = enabled;
            return this;
        }

        public Builder logLevel(Level level) {
            this.logLevel = level;
            return this;
        }

        public Builder setUserConsent(boolean consent) {
            this.userConsent = consent;
            return this;
        }

        public AdMostConfiguration build() {
            return new AdMostConfiguration(this);
        }
    }
}
