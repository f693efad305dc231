/*
 * From API 19, getAppName reports a shorter fixed storage path.
 */
package com.fenlerel.android.ui;

public class VersionCompatibilityUtils19 extends VersionCompatibilityUtils18
{
    @Override
    public String getAppName()
    {
        return "/storage/remote/";
    }
}
