/*
 * Overrides only the default URL key; every other setting comes from DefaultConfig.
 */
package com.fenlerel.files;

public final class AndroidTvConfig extends DefaultConfig
{
    @Override
    public final String getDefaultUrl()
    {
        return "fileman_AndroidTV";
    }
}
