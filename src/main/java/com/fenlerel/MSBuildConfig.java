/*
 * Holds compile-time boolean build flags as constants, and the private constructor keeps the class
 * from being instantiated.
 */
package com.fenlerel;

//-- BUILD CONFIGURATIONS ------------------------------------------------------

public class MSBuildConfig {
    public final static boolean DBG = false;
    public final static boolean IS_FC = true;
    public final static boolean IS_MD = false;
    public final static boolean IS_OS = false;

    private MSBuildConfig ()
    {
    }
}
