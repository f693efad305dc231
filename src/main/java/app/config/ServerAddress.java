/*
 * Builds an applications-server URL by plain concatenation of ConnectConfig's apps address and the
 * given context path, adding no separator.
 */
package app.config;

import com.fenlerel.filemano.R;

import connect.login.ConnectConfig;

/**
 * The address of the applications server.
 */
public class ServerAddress {
    public static final int address_rsc = R.string.ms_applications_server;
    public static String OVERRIDE_ADDRESS;

    public static String getMsApplicationsContextPath(String contextPath) {
        return ConnectConfig.getAppsAddress() + contextPath;
    }
}
