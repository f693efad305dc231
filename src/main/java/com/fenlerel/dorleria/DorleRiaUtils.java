package com.fenlerel.dorleria;

import app.cloud.listing.CloudUris;

/**
 * Keys of the drive's virtual folders in an account uri: My Files (the account's own files) and
 * the files shared with the account (the same key CloudUris uses for that view).
 */
public final class DorleRiaUtils {
	public static final String MY_FILES = "my_files";
	public static final String SHARED_FILES = CloudUris.SHARED_WITH_ME_KEY;

	private DorleRiaUtils() {
	}
}
