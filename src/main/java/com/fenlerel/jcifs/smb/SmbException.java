/*
 * An IOException subtype carrying a message, plus a helper that converts jcifs.smb throwables into
 * it.
 */
package com.fenlerel.jcifs.smb;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class SmbException extends IOException
{
    public SmbException(String message)
    {
        super(message);
    }


    /**
     * Unwraps an InvocationTargetException to its target first; for a class under jcifs.smb it
     * logs and throws an SmbException naming that class, otherwise it prints the stack trace and
     * returns normally.
     */
    public static void logOrRethrow(Throwable th) throws SmbException
    {
        if(th instanceof InvocationTargetException)
        {
            th = ((InvocationTargetException)th).getTargetException();
        }

        String exceptionClassName = th.getClass().getName();
        if(exceptionClassName.startsWith("jcifs.smb"))
        {
            Log.e(SmbException.class.getSimpleName(), "re-Throwing " + exceptionClassName + ": " + th.getMessage());
            throw new SmbException("" + exceptionClassName + ": " + th.getMessage());
        }
        else
        {
            th.printStackTrace();
        }
    }

}
