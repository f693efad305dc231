/*
 * Unchecked Box error carrying either a Status or a message; each constructor sets only one of
 * them, leaving the other null.
 */
package com.fenlerel.boxnet.exception;

public class BoxNetException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public static enum Status
    {
        ACCOUNT_REFRESHED
    }

    public Status _status;

    public BoxNetException(Status status)
    {
        _status = status;
    }

    public BoxNetException(String detailMessage)
    {
        super(detailMessage);
    }
}
