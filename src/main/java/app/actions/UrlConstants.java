/*
 * Builds fixed URL format strings from the web server base that RemoteConfig reports when the
 * class is first loaded. Later changes to that base do not reach these constants.
 */
package app.actions;

import connect.login.RemoteConfig;

public class UrlConstants {

    public static final String PRODUCT_INFO_URL;

    public static final String READER_URL;

    public static final String MOBILE_URL;

    public static final String FREE_URL;

    public static final String[] FEATURE_FLAGS;

    public static final String PREMIUM_KEY;

    static {
        RemoteConfig.getWebServerUrl();
        // The placeholders are positional format specifiers: PID, Version and SiteID take integers
        // and Platform takes a string, for use with String.format.
        PRODUCT_INFO_URL = RemoteConfig.getWebServerUrl() + "/getproductname.asp?PID=%1$d&Version=%2$d&SiteID=%3$d&Platform=%4$s";
        RemoteConfig.getWebServerUrl();
        RemoteConfig.getWebServerUrl();
        READER_URL = RemoteConfig.getWebServerUrl() + "/android/ub-reader/";
        RemoteConfig.getWebServerUrl();
        // Fourteen positional arguments are expected; %5$d, %12$d and %14$s must match their types
        // or formatting fails.
        MOBILE_URL = RemoteConfig.getWebServerUrl() + "/mobile/android/?lang=%1$s&country=%2$s&device=%3$s&manufacturer=%4$s&version=%5$d&IMEI=%6$s&version_name=%7$s&channel=%8$s&operator=%9$s&hasRegistration=%10$s&registered=%11$s&expiredDays=%12$d&source=%13$s&id=%14$s";
        FREE_URL = RemoteConfig.getWebServerUrl() + "/android/officesuite-free/";
        FEATURE_FLAGS = new String[]{
                "FILECOMMANDER_NOW",
        };
        PREMIUM_KEY = "premium";
    }
}
