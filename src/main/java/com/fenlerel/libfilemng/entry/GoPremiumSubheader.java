/*
 * Subheader list/grid entry that passes its name and layout to the parent and answers false to
 * isNotNativeAd.
 */
package com.fenlerel.libfilemng.entry;

public class GoPremiumSubheader extends SubheaderListGridEntry
{
    public GoPremiumSubheader(String name, int layoutId)
    {
        super(name, layoutId);
    }

    @Override
    public boolean isNotNativeAd()
    {
        return false;
    }
}
