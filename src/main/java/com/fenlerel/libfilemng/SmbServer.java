/*
 * Represents an SMB network server: it holds the NetworkServer connection fields with the type
 * fixed to SMB, plus a domain that also counts in equality.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.office.util.DialogUtils;

public class SmbServer extends NetworkServer
{
    private static final long serialVersionUID = 6727440646733488895L;

    public final String domain;

    @Deprecated
    public SmbServer()
    {
        super();

        this.domain = null;
    }

    public SmbServer(String domain, String ipHost, String name,
        String password, boolean passwordForwarded, String rootFolder)
    {
        super(Type.SMB, ipHost, name, password, passwordForwarded, rootFolder);
        this.domain = domain;
    }

    @Override
    public boolean equals(Object o)
    {
        // The base fields must match first; after that the other object must also be an SmbServer
        // with an equal domain.
        if (!super.equals(o))
            return false;

        if (!(o instanceof SmbServer))
            return false;

        SmbServer ost = (SmbServer) o;
        return DialogUtils.safeEquals(domain, ost.domain);
    }
}
