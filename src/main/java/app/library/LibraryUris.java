package app.library;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Library uris are "lib://TYPE/ROOT"; a cloud root is "cloud:" followed by the account uri (as
 * LibraryLoader2 builds and reads them), a local root is its storage path.
 */
public final class LibraryUris {
	private LibraryUris() {
	}

	/**
	 * The account uri of a library view of a cloud account; null for a local root or a uri with no
	 * root.
	 */
	@Nullable
	public static Uri toAccountUri(@Nullable Uri libUri) {
		if (libUri == null || !"lib".equals(libUri.getScheme()))
			return null;
		String root = libUri.getLastPathSegment();
		if (root == null || !root.startsWith("cloud:"))
			return null;
		return Uri.parse(root.substring("cloud:".length()));
	}
}
