/*
 * Holds a flag read once from ConnectConfig under the "melvetor" key when the class initializes.
 */
package app.melvetor.home;

import connect.login.ConnectConfig;

public class MelveTorFlags {
    public static final boolean analyticsEnabled = ConnectConfig.getBoolean("melvetor");
}
