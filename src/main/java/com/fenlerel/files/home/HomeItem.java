/*
 * Common fields for home list entries, and toString joins title and uri with four spaces.
 */
package com.fenlerel.files.home;

import android.net.Uri;

public class HomeItem
{
    public String title;
    public String subtitle;
    public Uri uri;
    public int iconResId;
    public boolean enabled = false;

    @Override
    public String toString()
    {
        return title + "    " + uri;
    }
}
