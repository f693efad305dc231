package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.Map;

/** The device as an installation of the app: push token, device facts, liveness ping. */
@Path("applications")
public interface Applications {
    @Command("updateNotificationToken")
    Void updateNotificationToken(@Param("token") String token);

    @Command("saveDeviceInfo")
    Void saveDeviceInfo(@Param("info") Map<String, String> info);

    @Command("pingDevice")
    Void pingDevice();

    /** Mails the app's download link (or the given content) to the address, for another device. */
    @Command("sendToSelf")
    Void sendToSelf(@Param("email") String email);
}
