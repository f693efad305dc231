/*
 * Extends a file's result record with a string metadata map, the owner's profile and a list of
 * permission rows. Each PermissionsTableItem row pairs an account and a group profile with an
 * inherited flag and an access string. All three are plain mutable fields behind getters and
 * setters with no copying, so callers work on the stored map and list themselves. The user-taking
 * constructor first builds FileResult's sample data and then adds two fixed metadata entries.
 */
package com.fenlerel.connect.common.files;

import com.fenlerel.connect.common.beans.AccountProfile;
import com.fenlerel.connect.common.beans.GroupProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Details extends FileResult implements Serializable {

	/*
	 * Metadata of a file - key-value string pairs
	 */
	private Map<String, String> metadata = new HashMap<String, String>();

	private AccountProfile ownerProfile;

	/**
	 * Starts empty, so getPermissions returns a list rather than null until setPermissions
	 * replaces it.
	 */
	private List<PermissionsTableItem> permissions = new ArrayList<PermissionsTableItem>();

	/**
	 * Leaves metadata and permissions empty and every inherited field at its default.
	 */
	public Details() {

	}

	public Details(String user) {
		super(user);
		metadata.put("a", "b");
		metadata.put("c", "d");
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	/** The metadata under the name the file properties screen uses. */
	public Map<String, String> getFileMetadata() {
		// Returns the same map instance as getMetadata, so edits made through either getter are
		// seen by both.
		return getMetadata();
	}

	public AccountProfile getOwnerProfile() {
		return ownerProfile;
	}

	public List<PermissionsTableItem> getPermissions() {
		return permissions;
	}

	public void setMetadata(Map<String, String> metadata) {
		this.metadata = metadata;
	}

	public void setOwnerProfile(AccountProfile ownerProfile) {
		this.ownerProfile = ownerProfile;
	}

	public void setPermissions(List<PermissionsTableItem> permissions) {
		this.permissions = permissions;
	}

	@Override
	public String toString() {
		// Leaves out the owner profile and all inherited FileResult fields.
		return "Details{" +
			   "metadata=" + metadata +
			   ", permissions=" + permissions +
			   '}';
	}

	/**
	 * One permission row; no constructor checks its values, so account, group and shareAccess may
	 * each be null.
	 */
	public static class PermissionsTableItem implements Serializable {

		private AccountProfile account;
		private GroupProfile group;
		private boolean inherited;

		private String shareAccess;

		public PermissionsTableItem() {
		}

		public PermissionsTableItem(AccountProfile account, GroupProfile group,
									boolean inherited, String shareAccess) {
			this.account = account;
			this.group = group;
			this.inherited = inherited;
			this.shareAccess = shareAccess;
		}

		public AccountProfile getAccount() {
			return account;
		}

		public GroupProfile getGroup() {
			return group;
		}

		public String getShareAccess() {
			return shareAccess;
		}

		public boolean isInherited() {
			return inherited;
		}

		public void setAccount(AccountProfile account) {
			this.account = account;
		}

		public void setGroup(GroupProfile group) {
			this.group = group;
		}

		public void setInherited(boolean inherited) {
			this.inherited = inherited;
		}

		public void setShareAccess(String shareAccess) {
			this.shareAccess = shareAccess;
		}

		@Override
		public String toString() {
			return "PermissionsTableItem{" +
				   "account=" + account +
				   ", group=" + group +
				   ", inherited=" + inherited +
				   ", shareAccess='" + shareAccess + '\'' +
				   '}';
		}
	}
}
