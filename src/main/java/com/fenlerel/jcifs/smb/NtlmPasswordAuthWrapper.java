/*
 * Creates an instance of the library's NTLM authentication class from a domain, user name and
 * password, using the jar's class loader. It keeps both the object and its Class for reflective
 * calls made elsewhere.
 */
package com.fenlerel.jcifs.smb;

public final class NtlmPasswordAuthWrapper
{
	private static String AUTH_CLASS_NAME = "jcifs.smb.NtlmPasswordAuthentication";

	/**
	 * SmbFileWrapper and SmbSessionLogon read these fields. They remain null if loading or
	 * construction failed and logOrRethrow did not throw.
	 */
	Object authObject = null;
	Class<?> authClass = null;

	public NtlmPasswordAuthWrapper (String authDomain, String userName, String password) throws SmbException
	{
		try
		{
			authClass = JcifsLoader.getClassLoader ().loadClass (AUTH_CLASS_NAME);
			authObject = authClass.getConstructor (String.class, String.class, String.class).newInstance (authDomain, userName, password);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}
}
