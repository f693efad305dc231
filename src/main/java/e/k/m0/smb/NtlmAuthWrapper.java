/*
 * Creates an NtlmPasswordAuthentication from domain, user and password through the dynamically
 * loaded library and keeps both its class and the instance for SmbFileWrapper's authenticated
 * constructor.
 */
package e.k.m0.smb;

import com.fenlerel.jcifs.smb.SmbException;

public class NtlmAuthWrapper
{
    public Class<?> authClass = null;
    public Object authObject = null;

    public NtlmAuthWrapper(String domain, String user, String pass) throws SmbException
    {
        try
        {
            ClassLoader classLoader = JcifsLoader.getJcifsClassLoader(null);
            authClass = classLoader.loadClass("jcifs.smb.NtlmPasswordAuthentication");
            authObject =
                    authClass.getConstructor(String.class, String.class, String.class).newInstance(domain, user, pass);
        }
        catch (Exception e)
        {
            // When logOrRethrow returns, authClass or authObject is left null for whoever uses
            // this wrapper.
            SmbException.logOrRethrow(e);
        }
    }
}
