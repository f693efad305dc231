package app.uri;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdLogicImpl;

import app.ads.AdLoadListener;
import app.ads.AdUtils;
import app.ads.nativead.NativeAdListener;
import app.ads.nativead.NativeAdListenerRefWrapper;
import app.backup.FileOps;
import app.core2.BaseApplication;
import app.files.Locations;

public final class ZipUris {

	/**
	 * Builds a zip URI for the given entry. For a zip URI the base, root and password
	 * segments are kept and the entry segment is replaced.
	 */
	public static Uri toZipUri(Uri uri, String entryName) {
		// The uri must have a scheme; a zip URI's segments are, in order, base, entry, root and
		// password.
		if (uri.getScheme().equals("zip")) {
			String base = Locations.getPathSegment(uri, 0);
			String root = Locations.getPathSegment(uri, 2);
			String password = Locations.getPathSegment(uri, 3);
			// Segment 1, the old entry, is the only part dropped; the base, root and password
			// carry over.
			return buildZipUriParts(base, entryName, root, password);
		}
		// For any other scheme the whole URI string becomes the base segment, with no root or
		// password.
		return buildZipUri(uri.toString(), entryName);
	}


	public static void appendZipParts(Uri.Builder builder, String base, String entry, String root, String password) {
		String baseOrRoot = base == null ? "\ue000" : base;
		builder.appendPath(baseOrRoot);
		baseOrRoot = entry == null ? "\ue000" : entry;
		builder.appendPath(baseOrRoot);
		if (TextUtils.isEmpty(root)) return;
		baseOrRoot = root == null ? "\ue000" : root;
		builder.appendPath(baseOrRoot);
		if (TextUtils.isEmpty(password)) return;
		baseOrRoot = password == null ? "\ue000" : password;
		builder.appendPath(baseOrRoot);
	}

	public static String getZipEntry(Uri uri) {
		return Locations.getPathSegment(uri, 1);
	}

	public static Uri getBaseUri(Uri uri) {
		// A content base is resolved through FileOps, and the parsed base is returned when that
		// resolution gives null.
		Uri baseUri = Uri.parse(Locations.getPathSegment(uri, 0));
		if ("content".equals(baseUri.getScheme())) {
			Uri resolved = FileOps.resolveContentUri(baseUri, false, true);
			if (resolved != null) {
				return resolved;
			}
		}
		return baseUri;
	}

	public static Uri parseBaseUri(Uri uri) {
		return Uri.parse(Locations.getPathSegment(uri, 0));
	}

	public static String getBaseString(Uri uri) {
		return Locations.getPathSegment(uri, 0);
	}

	/**
	 * Gets the parent URI of a zip URI.
	 */
	public static Uri getParentZipUri(Uri zipUri) {
		Uri parseBaseUri = Uri.parse(Locations.getPathSegment(zipUri, 0));
		// The parent is taken from segment 2, the root, not from segment 1. An empty root means
		// the parent of the archive itself.
		String entry = Locations.getPathSegment(zipUri, 2);
		if (TextUtils.isEmpty(entry))
			return FileOps.getNavParent(parseBaseUri);

		// Example: "a/b/c" gives "a/b", and "a/b/" gives "a", since the trailing slash is skipped.
		int i = entry.lastIndexOf('/');
		//if the last symbol is '/', it should be ignored
		if (i == entry.length() - 1) {
			i = entry.lastIndexOf('/', i - 1);
		}
		// With no slash, i is -1 and becomes 0, so the root becomes "" and the parent is the
		// archive's top level.
		i = Math.max(i, 0);
		Uri.Builder b = new Uri.Builder();
		b.scheme("zip");
		String base = parseBaseUri.toString();
		appendZipParts(b, base, Locations.getPathSegment(zipUri, 1), entry.substring(0, i), Locations.getPathSegment(zipUri,3));
		return b.build();
	}


	/**
	 * Creates Zip URI.
	 */
	public static Uri buildZipUri(String parentUri, String entryName) {
		return buildZipUriParts(parentUri, entryName, null, null);
	}

	public static Uri buildZipUriParts(String parentUri, String entryName, String root, String password) {
		Uri.Builder b = new Uri.Builder();
		b.scheme("zip");
		appendZipParts(b, parentUri, entryName, root, password);
		return b.build();
	}

	/**
	 * The archive's own uri (segment 0), as text.
	 */
	public static String getArchiveUri(Uri zipUri) {
		return Locations.getPathSegment(zipUri, 0);
	}

	/**
	 * Segment 1 of a zip uri; entries rebuilt from it keep it in the same place.
	 */
	public static String getPassword(Uri zipUri) {
		return Locations.getPathSegment(zipUri, 1);
	}

	/**
	 * The path inside the archive (segment 2); null at the archive's top.
	 */
	public static String getEntryPath(Uri zipUri) {
		return Locations.getPathSegment(zipUri, 2);
	}

	public static void appendEntry(Uri.Builder builder, String archive, String password, String path, String extra) {
		appendZipParts(builder, archive, password, path, extra);
	}

	public static Uri makeEntryUri(String archive, String password, String path, String extra) {
		return buildZipUriParts(archive, password, path, extra);
	}

	public static Uri getParentUri(Uri zipUri) {
		return getParentZipUri(zipUri);
	}

	/**
	 * The uri of child inside the folder that zipDirUri names (same archive and password).
	 */
	public static Uri buildChildUri(Uri zipDirUri, String child) {
		String path = getEntryPath(zipDirUri);
		String joined = TextUtils.isEmpty(path) ? child
				: (path.endsWith("/") ? path + child : path + "/" + child);
		return buildZipUriParts(getArchiveUri(zipDirUri), getPassword(zipDirUri), joined,
				Locations.getPathSegment(zipDirUri, 3));
	}

	public static Uri appendPath(Uri zipUri, String path) {
		return buildChildUri(zipUri, path);
	}

	/**
	 * The archive file a zip uri points into.
	 */
	public static Uri unwrapZipUri(Uri zipUri) {
		return getBaseUri(zipUri);
	}

	/**
	 * The zip uri of the top of the archive at archiveUri.
	 */
	public static Uri fromString(String archiveUri, String password) {
		return buildZipUriParts(archiveUri, password, null, null);
	}

	public static Uri parseZipUri(String archiveUri, String password) {
		return fromString(archiveUri, password);
	}

	/**
	 * The archive's top uri rebuilt from segments 0 and 1 (the key the archive cache uses).
	 */
	public static Uri buildOriginalUri(String archiveUri, String password) {
		return fromString(archiveUri, password);
	}

	/**
	 * Note that max comes before min; when min > max the result is max.
	 */
	public static float clamp(float n, float max, float min) {
		return Math.min(Math.max(n, min), max);
	}

	/**
	 * adSpec must be an AdUtils.AdResult or the cast throws. Loading starts at once, and the
	 * returned holder only wraps the listener.
	 */
	public static AdLogic.NativeAdHolder createNativeAdHolder(AdLogic.AdSpec adSpec, final AdLoadListener listener) {
		return createNativeAd(adSpec, listener);
	}

	public static AdLogic.NativeAdHolder createNativeAd(AdLogic.AdSpec adSpec, final AdLoadListener listener) {
		NativeAdListener nativeAdListener = new NativeAdListener(adSpec, listener);
		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
				.build();

		final Context context = BaseApplication.get();
		AdLoader.Builder builder = new AdLoader.Builder(context, ((AdUtils.AdResult) adSpec).adUnitId);

		AdLoader adLoader = builder.forUnifiedNativeAd(nativeAdListener)
				.withAdListener(nativeAdListener)
				.withNativeAdOptions(adOptions)
				.build();


		adLoader.loadAd(AdLogicImpl.createAdRequest());
		return new NativeAdListenerRefWrapper(nativeAdListener);
	}
}
