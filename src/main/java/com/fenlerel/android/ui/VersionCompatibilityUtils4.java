/*
 * Overrides getLocale to return the device manufacturer string from Build.MANUFACTURER.
 */
package com.fenlerel.android.ui;

import android.os.Build;

public class VersionCompatibilityUtils4 extends VersionCompatibilityUtils3 {

    @Override
    public String getLocale() {
        String value = Build.MANUFACTURER;
        return value;
    }

}
