/*
 * Time units for grace-period strings such as "3d" or "5min", each carrying its length in
 * milliseconds and a suffix. parsePeriod tries units in declaration order and multiplies the
 * number before the first matching suffix by that unit's length.
 */
package com.fenlerel.monetization;

import java.util.concurrent.TimeUnit;

public enum GracePeriodUnit {

    year(TimeUnit.DAYS.toMillis(365)),
    month(TimeUnit.DAYS.toMillis(30)),
    week(TimeUnit.DAYS.toMillis(7)),
    day(TimeUnit.DAYS.toMillis(1)),
    hour(TimeUnit.HOURS.toMillis(1)),
    minute(TimeUnit.MINUTES.toMillis(1), "min"),
    second(1000);

    private final long inMilliseconds;

    private String suffix;

    GracePeriodUnit(long inMilliseconds) {
        this(inMilliseconds, null);
    }

    GracePeriodUnit(long inMilliseconds, String suffixOverride) {
        this.inMilliseconds = inMilliseconds;
        // The suffix is the first letter of the name unless overridden, so year is "y", month "m",
        // week "w", day "d", hour "h", second "s" and minute "min". Because month is tried first,
        // "10m" means ten 30-day months.
        this.suffix = suffixOverride != null ? suffixOverride : name().substring(0, 1);
    }

    public static long parsePeriod(String period) {
        // A blank string means no grace period.
        if (period.trim().length() == 0)
            return 0;

        for (GracePeriodUnit unit : GracePeriodUnit.values()) {
            if (period.endsWith(unit.suffix))
                return Long.parseLong(period.replace(unit.suffix, "")) * unit.inMilliseconds;
        }

        throw new IllegalArgumentException("Invalid period string: " + period);
    }
}
