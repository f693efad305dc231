/*
 * Repeats eight of the string constants in Constants under the same names and values. A key
 * changed in one class must be changed in the other, or the two stop addressing the same entry.
 */
package com.fenlerel.connect.common.util;

public final class ConstantsKt {
    public static final String ENABLE_OS_SYNC_IN_FC = "EnableOSSyncInFC";

    public static final String ENABLE_FC_SYNC_IN_OS = "EnableFCSyncInOS";

    public static final String COLLABORATION_PREFERENCES = "CollaborationPreferences";

    public static final String IS_COLLABORATION_ENABLED = "isCollaborationEnabled";

    public static final String DEVICE_PROFILE_PREFERENCES = "DeviceProfilePreferences";

    public static final String DEVICE_PROFILE_UPDATED_PREFKEY = "DeviceProfileUpdated";

    public static final String DEVICE_PROFILE_PING_PREFKEY = "DeviceProfilePing";

    public static final String DEVICE_PROFILE_INFO = "DeviceProfileInfo";
}
