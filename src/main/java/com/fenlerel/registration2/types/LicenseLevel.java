package com.fenlerel.registration2.types;

import androidx.annotation.Nullable;

/**
 * Licence levels in rising order: free, pro (the "personal" plan), premium. Code compares them
 * with compareTo, so the order of the constants matters.
 */
public enum LicenseLevel {
    free,
    pro,
    premium;

    /**
     * The level with that name, ignoring case; null for null or an unknown name.
     */
    @Nullable
    public static LicenseLevel fromString(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (LicenseLevel level : values()) {
            if (level.name().equalsIgnoreCase(name.trim())) {
                return level;
            }
        }
        return null;
    }

    /**
     * The level with that ordinal; an ordinal out of range gives free.
     */
    public static LicenseLevel from(int ordinal) {
        LicenseLevel[] levels = values();
        if (ordinal < 0 || ordinal >= levels.length) {
            return free;
        }
        return levels[ordinal];
    }
}
