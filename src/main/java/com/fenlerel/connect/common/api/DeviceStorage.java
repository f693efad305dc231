/*
 * Writes and lists string pairs on the deviceStorage path; listing answers PaginatedResults shaped
 * by ListOptions.
 */
package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.DeviceDataResult;
import com.fenlerel.connect.common.beans.PaginatedResults;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Map;

/** Key/value pairs kept for the device (not the account), paged by cursor. */
@Path("deviceStorage")
public interface DeviceStorage {
    @Command("listNonPersonalDeviceData")
    PaginatedResults<DeviceDataResult> listNonPersonalDeviceData(@Param("options") ListOptions options);

    /**
     * Sends a single key and value per call.
     */
    @Command("storeNonPersonalDeviceData")
    Void storeNonPersonalDeviceData(@Param("key") String key, @Param("value") String value);

    /**
     * Sends every entry of the map in one call instead of one storeNonPersonalDeviceData call per
     * key.
     */
    @Command("storeNonPersonalDeviceDataBulk")
    Void storeNonPersonalDeviceDataBulk(@Param("entries") Map<String, String> entries);
}
