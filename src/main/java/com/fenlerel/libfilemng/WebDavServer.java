/*
 * Describes a WebDAV server entry, adding a port to NetworkServer's settings and rejecting any
 * type other than the plain and SSL WebDAV kinds.
 */
package com.fenlerel.libfilemng;

public class WebDavServer extends NetworkServer {
	private int port;

	/**
	 * Leaves port at 0 and skips the type check.
	 */
	public WebDavServer() {
	}

	public WebDavServer(Type type, String hostname, int port, String username, String password, boolean rememberPass, String folder) {
		super(type, hostname, username, password, rememberPass, folder);
		if (type != Type.WEBDAV_PLAIN && type != Type.WEBDAV_SSL)
			throw new IllegalArgumentException(type.toString());
		this.port = port;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && port == ((WebDavServer)obj).port;
	}

	@Override
	public String getHash() {
		// Passes the port to buildHash, so entries differing only by port can hash differently.
		return buildHash(getPort());
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
