/*
 * Binary size units from bytes to petabytes, each worth 2 to its power in bytes, with conversion
 * to and from text.
 */
package com.fenlerel.connect.common.util;

public enum SizeUnit {
    b (0),
    kb(10),
    mb(20),
    gb(30),
    tb(40),
    pb(50);

    public long sizeInBytes;

    SizeUnit(int powerOfTwo) {
        sizeInBytes = (long) Math.pow(2, powerOfTwo);
    }

    public static String format(Long valueInUnit) {
        if (valueInUnit == null) return null;

        // Picks the largest unit that divides the value exactly, so 3072 gives "3kb" and 1536
        // gives "1536b".
        String result = format(valueInUnit, true);
        if (result != null) return result;

        result = format(valueInUnit, false);

        return result != null ? result : "0" + b.name();
    }

    public static Long parse(String valueWithUnit) {
        if (valueWithUnit != null && !valueWithUnit.isEmpty()) {
            long result = 0;
            // Whitespace-separated terms are added up, so "1gb 512mb" gives 1073741824 + 536870912
            // = 1610612736.
            String[] parts = valueWithUnit.split("\\s+");
            for (String part : parts) {
                result += parseOne(part.trim());
            }

            return result;
        }

        return null;
    }

    public static long parseOne(String valueWithUnit) {
        // Units are tried from pb down to b because every unit name ends in b. Checking b first
        // would pass "2k" to Long.valueOf and fail. A term with no known suffix counts as 0, and a
        // non-numeric prefix throws NumberFormatException.
        for (int i = 0; i < SizeUnit.values().length; ++i) {
            SizeUnit unit = SizeUnit.values()[SizeUnit.values().length - i - 1];
            if (valueWithUnit.endsWith(unit.name())) {
                long value = Long.valueOf(valueWithUnit.substring(0, valueWithUnit.length() - unit.name().length()));
                return value * unit.sizeInBytes;
            }
        }

        return 0;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public long toBytes(long value) {
        return value * sizeInBytes;
    }

    public static String format(Long valueInUnit, boolean exactMatch) {
        if (valueInUnit == null) {
            return null;
        }

        for (int i = 0; i < SizeUnit.values().length; ++i) {
            SizeUnit unit = SizeUnit.values()[SizeUnit.values().length - i - 1];
            // Without exactMatch, the largest unit with a non-zero quotient wins and the quotient
            // is truncated, so 1536 gives "1kb".
            if (exactMatch && valueInUnit % unit.sizeInBytes == 0 ||
                    (!exactMatch && valueInUnit / unit.sizeInBytes != 0)
            ) {
                return (valueInUnit / unit.sizeInBytes) + unit.name();
            }
        }

        return null;
    }
}
