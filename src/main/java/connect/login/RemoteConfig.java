/*
 * Static accessors over ConnectConfig properties: a switch for ignoring native payments, a test
 * license level override and the web server URL, each passing a default to
 * ConnectConfig.getProperty.
 */
package connect.login;

import androidx.annotation.Nullable;

import com.fenlerel.registration2.types.LicenseLevel;

import java.util.Objects;

public class RemoteConfig extends ConnectConfig {
    public static final int DEFAULT_MODE = 0;
    /** The remote config mode the automated-test check reads. */
    public static int mode = DEFAULT_MODE;

    public static boolean isNativePaymentsIgnored() {
        // Boolean.valueOf gives true only for the text "true" in any letter case; any other value,
        // null included, gives false.
        return Boolean.valueOf(ConnectConfig.getProperty("ignoreNativePayments", "false"));
    }

    @Nullable
    public static LicenseLevel getTestLicenseLevel(@Nullable LicenseLevel licenseLevel) {
        String licenseLevel2;
        if (licenseLevel == null) {
            licenseLevel2 = null;
        } else {
            licenseLevel2 = licenseLevel.toString();
        }
        // The current level's text is the default. Whenever fromString returns null, the
        // licenseLevel passed in is returned unchanged, so a null input with no usable property
        // stays null.
        LicenseLevel fromString = LicenseLevel.fromString(ConnectConfig.getProperty("testActivation", licenseLevel2));
        return fromString != null ? fromString : licenseLevel;
    }

    public static String getWebServerUrl() {
        return ConnectConfig.getProperty("webserver", "https://www.webserver.example");
    }
}
