/*
 * Builds the account privacy policy URL once, at class load, from the remotely configured web
 * server address.
 */
package app.about;

import connect.login.RemoteConfig;

public class AccountPrivacyPolicy {
    public static final String policyUrl = RemoteConfig.getWebServerUrl() + "/account-privacy-policy";
}
