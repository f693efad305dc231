package com.fenlerel.connect.common.beans;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** For each platform (e.g. "android", "windows") the account was used on, the last sign-in date. */
public class PlatformsInfo {
    private Map<String, Date> platforms = new HashMap<>();

    public PlatformsInfo() {
    }

    public PlatformsInfo(Map<String, Date> platforms) {
        this.platforms = platforms;
    }

    /** Never null. */
    public Map<String, Date> getPlatforms() {
        return platforms != null ? platforms : new HashMap<String, Date>();
    }
}
