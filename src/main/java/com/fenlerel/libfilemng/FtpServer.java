/*
 * Describes an FTP or FTPS server. It adds port, text encoding, active or passive connection mode
 * and implicit or explicit encryption to the NetworkServer fields, and all four extra fields feed
 * both the hash and equality.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.android.ui.Debug;

import com.fenlerel.office.util.DialogUtils;

public class FtpServer extends NetworkServer {
    private static final long serialVersionUID = 5107537878751594615L;

    public final int port;
    public final String encoding;
    public final ConnectionMode conn;
    public final EncryptionMode crypt;

    @Deprecated
    public FtpServer() {
        // The no-argument form leaves every FTP field empty: port -1 and the rest null.
        port = -1;
        encoding = null;
        conn = null;
        crypt = null;
    }

    @Override
    public String getHash() {
        // The base hash string (guest, user, host, type, ip) is followed by port, conn, crypt and
        // encoding, in that order, before it is hashed.
        return buildHash(port, conn, crypt, encoding);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o))
            return false;
        if (!(o instanceof FtpServer))
            return false;
        FtpServer other = (FtpServer) o;
        // Both enums are compared by identity, which is exact for enum constants.
        return port == other.port && DialogUtils.areEqual(encoding, other.encoding) && conn == other.conn && crypt == other.crypt;
    }

    public FtpServer(Type type, String host, int port, String user,
                     String password, boolean guest, String encoding, String displayName,
                     ConnectionMode conn, EncryptionMode crypt) {
        super(type, host, user, password, guest, displayName);
        // Only the FTP and FTPS types are expected here; other types go to Debug.checkValue.
        Debug.checkValue(type == Type.FTP || type == Type.FTPS, type);
        this.port = port;
        this.encoding = encoding;
        this.conn = conn;
        this.crypt = crypt;
    }

    public static enum ConnectionMode {
        Active, Passive;
    }

    public static enum EncryptionMode {
        Implicit, Explicit;
    }
}
