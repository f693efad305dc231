/*
 * Carries one account's access to a shared entry: the account, an access level held as a plain
 * string, and whether that access is inherited. The three constants name the levels none, read and
 * write, but the setters and the three-argument constructor accept any string without checking it.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.io.Example;

import java.io.Serializable;

@Example("user")
public class User implements Serializable {
	public static final String ACCESS_NONE = "none";
	public static final String ACCESS_READ = "read";
	public static final String ACCESS_WRITE = "write";

	private String account;
	private String shareAccess;
	private boolean isInherited;

	public User() {
	}

	public User(String account, String shareAccess, boolean isInherited) {
		this.account = account;
		this.shareAccess = shareAccess;
		this.isInherited = isInherited;
	}

	public User(String seed) {
		this.account = "user" + seed + "@test.com";
		this.shareAccess = ACCESS_READ;
		this.isInherited = false;
	}

	public String getAccount() {
		return account;
	}

	public String getShareAccess() {
		return shareAccess;
	}

	public boolean isInherited() {
		return isInherited;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setInherited(boolean inherited) {
		isInherited = inherited;
	}

	public void setShareAccess(String shareAccess) {
		this.shareAccess = shareAccess;
	}

	@Override
	public String toString() {
		return "Member{" +
			"account='" + account + '\'' +
			", shareAccess='" + shareAccess + '\'' +
			", isInherited=" + isInherited +
			'}';
	}
}
