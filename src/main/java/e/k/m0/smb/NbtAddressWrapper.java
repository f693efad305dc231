/*
 * Looks up NetBIOS names for a host through the dynamically loaded library: the NbtAddress class
 * is resolved once and cached statically, its static getAllByAddress is called by reflection, and
 * each returned object is kept in a wrapper. Class-loading and call failures go to
 * SmbException.logOrRethrow.
 */
package e.k.m0.smb;

import androidx.annotation.Nullable;

import com.fenlerel.jcifs.smb.SmbException;

import java.lang.reflect.Method;

public class NbtAddressWrapper
{
    public static Class nbtAddressClass;
    public Object address;

    public static @Nullable NbtAddressWrapper[] getAllByAddress(String hostName) throws SmbException
    {
        if (nbtAddressClass == null)
            try
            {
                ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
                nbtAddressClass = classLoader.loadClass("jcifs.netbios.NbtAddress");
            }
            catch (ClassNotFoundException e)
            {
                SmbException.logOrRethrow(e);
            }

        // If the class load failed and logOrRethrow returned, nbtAddressClass is still null;
        // getMethod then throws a NullPointerException that this catch passes to logOrRethrow, and
        // null is returned.
        try
        {
            Method getAllByAddressMethod = nbtAddressClass.getMethod("getAllByAddress", String.class);

            // The receiver is null because getAllByAddress is static; the cast expects an object
            // array.
            Object[] nbtAddresses = (Object[])getAllByAddressMethod.invoke(null, hostName);

            // One wrapper per returned address, in the same order; an empty result gives an empty
            // array.
            NbtAddressWrapper[] resultArr = new NbtAddressWrapper[nbtAddresses.length];

            for (int i = 0; i < nbtAddresses.length; i++)
            {
                resultArr[i] = new NbtAddressWrapper();
                resultArr[i].address = nbtAddresses[i];
            }

            return resultArr;
        }
        catch (Exception e)
        {
            SmbException.logOrRethrow(e);
        }

        // Reached only when logOrRethrow returns normally.
        return null;
    }
}
