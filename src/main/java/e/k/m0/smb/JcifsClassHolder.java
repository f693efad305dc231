/*
 * Keeps one static, mutable Class reference that any code in the package can set and read.
 */
package e.k.m0.smb;

public class JcifsClassHolder
{
    public static Class<?> cachedClass;
}
