/*
 * From API 18, getAppName reports a fixed removable-storage path.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils18 extends VersionCompatibilityUtils17
{
    @Override
    public String getAppName()
    {
        return "/storage/removable/remote/";
    }
}
