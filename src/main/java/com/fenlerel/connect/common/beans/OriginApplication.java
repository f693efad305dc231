/*
 * Names each known client application by a platform and product family pair, and maps such a pair
 * back to its constant.
 */
package com.fenlerel.connect.common.beans;

public enum OriginApplication
{
    fileCommander( "android", "fileman" ), officeAndroid( "android", "officesuite" ), officeWindows( "windows", "officesuite" ),
    officeIOS( "ios", "officesuite" ), service( "web", "officesuite" );

    private String platform;

    private String family;

    private OriginApplication( String platform, String family )
    {
        this.platform = platform;
        this.family = family;
    }

    public final String getFamily()
    {
        return family;
    }

    public final String getPlatform()
    {
        return platform;
    }

    /**
     * Scans the constants in declaration order with case-sensitive equals, so ("android",
     * "officesuite") gives officeAndroid. An unknown pair or a null argument falls back to
     * service.
     */
    public static OriginApplication resolve( String platform, String family )
    {
        for ( OriginApplication app : OriginApplication.values() )
        {
            if ( app.getPlatform().equals( platform ) && app.getFamily().equals( family ) )
            {
                return app;
            }
        }
        return OriginApplication.service;
    }
}
