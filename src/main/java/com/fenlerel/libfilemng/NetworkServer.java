/*
 * The base description of a saved network server. The type, host, credentials, guest flag and
 * display name are fixed at construction, while the id and ip can be changed later. Jackson reads
 * and writes the fields directly and ignores getters. getHash builds a decimal string from
 * selected fields, and subclasses add their own values through buildHash.
 */
package com.fenlerel.libfilemng;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import com.fenlerel.office.util.DialogUtils;

import java.io.Serializable;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class NetworkServer implements Serializable {
    public final Type type;
    public final String host;
    public final String user;
    public final String pass;
    public final boolean guest;
    public final String displayName;

    private int id;
    private String ip;

    public String getHash() {
        return buildHash();
    }

    /**
     * Joins guest, user, host, type, ip and then each extra argument as strings (null becomes
     * "null") and returns the String.hashCode in decimal. Password and displayName are not part of
     * it, so changing only those keeps the hash.
     */
    public String buildHash(Object... args) {
        String str = "";

        str += guest;
        str += user;
        str += host;
        str += type;
        str += ip;

        for (Object arg : args) {
            str += arg;
        }

        return "" + str.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkServer))
            return false;
        NetworkServer p = (NetworkServer) o;

        // Equality covers type, host, user, pass and guest; id, ip and displayName are ignored.
        return type == p.type && DialogUtils.areEqual(host, p.host) && DialogUtils.areEqual(user, p.user) && DialogUtils.areEqual(pass, p.pass) && guest == p.guest;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Deprecated
    public NetworkServer() {
        type = null;
        displayName = null;
        pass = null;
        user = null;
        host = null;
        guest = false;
    }

    public NetworkServer(Type type, String host, String user,
                         String pass, boolean guest, String displayName) {
        // -1 marks a server that has no id yet, until setId is called.
        id = -1;
        this.type = type;
        this.host = host;
        this.user = user;
        this.pass = pass;
        this.guest = guest;

        // The display name is trimmed, and a blank name becomes null. For example, " Home "
        // becomes "Home", and "   " becomes null.
        if (displayName != null) {
            displayName = displayName.trim();
            if (displayName.isEmpty())
                displayName = null;
        }
        this.displayName = displayName;
    }

    public enum Type {
        SMB, FTP, FTPS, WEBDAV_PLAIN, WEBDAV_SSL
    }
}
