/*
 * Logs on to a server by reflection. The server name is resolved to the library's address object
 * through its static getByName method, then the static SmbSession.logon is called with that
 * address and the auth object from the auth wrapper.
 */
package com.fenlerel.jcifs.smb;

import java.lang.reflect.Method;

import e.k.m0.smb.JcifsLoader;
import e.k.m0.smb.NtlmAuthWrapper;

public final class SmbSessionLogon
{
	private static String SESSION_CLASS_NAME = "jcifs.smb.SmbSession";
	private static String UNI_ADDRESS_CLASS_NAME = "jcifs.UniAddress";

	private static Object sessionCache = null;
	private static Class<?> sessionClass = null;

	public static void logon (String server, NtlmAuthWrapper auth) throws SmbException
	{
		try
		{
			sessionClass = JcifsLoader.getJcifsClassLoader (null).loadClass (SESSION_CLASS_NAME);
			Class<?> uniAdressClass = JcifsLoader.getJcifsClassLoader (null).loadClass (UNI_ADDRESS_CLASS_NAME);

			// Static methods are invoked with a null receiver.
			Object uniAddress = uniAdressClass.getMethod ("getByName", String.class).invoke (null, server);
			Method method = sessionClass.getMethod ("logon", uniAdressClass, auth.authClass);
			method.invoke (null, uniAddress, auth.authObject);
		}
		catch (Exception e)
		{
			SmbException.logOrRethrow (e);
		}
	}
}
