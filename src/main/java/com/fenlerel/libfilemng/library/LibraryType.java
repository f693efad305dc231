/*
 * Defines the fixed set of library categories, each pairing a file-extension filter with label,
 * empty-message and icon resource ids and a lib-scheme Uri whose authority is the constant's name.
 * After all constants are built, the static block merges every filter's allowed extensions into
 * one read-only set. fromUri maps a lib Uri back to its constant by authority, and getLibraryInfo
 * turns that constant into a ListItemInfo for display.
 */
package com.fenlerel.libfilemng.library;

import android.net.Uri;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.ListItemInfo;
import com.fenlerel.libfilemng.filters.ArchiveFilesFilter;
import com.fenlerel.libfilemng.filters.AudioFilesFilter;
import com.fenlerel.libfilemng.filters.DocumentsFilter;
import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.filters.ImageFilesFilter;
import com.fenlerel.libfilemng.filters.SecuredFilesFilter;
import com.fenlerel.libfilemng.filters.VideoFilesFilter;
import com.fenlerel.office.filesList.IListEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum LibraryType
{
	image (new ImageFilesFilter(),
		   AppResources.StringIds.pictures_folder,
		   AppResources.StringIds.no_pictures_found,
		   AppResources.DrawableIds.h_image),
	audio (new AudioFilesFilter(),
		   AppResources.StringIds.music_folder,
		   AppResources.StringIds.no_music_found,
		   AppResources.DrawableIds.h_audio),
	video (new VideoFilesFilter(),
		   AppResources.StringIds.videos_folder,
		   AppResources.StringIds.no_videos_found,
		   AppResources.DrawableIds.h_video),
	archive (new ArchiveFilesFilter(),
		   AppResources.StringIds.archives_folder,
		   AppResources.StringIds.no_archives_found,
		   AppResources.DrawableIds.ic_category_archive),
	document (new DocumentsFilter(),
		   AppResources.StringIds.documents_folder,
		   AppResources.StringIds.no_documents_found,
		   AppResources.DrawableIds.h_docs),
	secured (new SecuredFilesFilter(),
		   AppResources.StringIds.secured_files,
		   AppResources.StringIds.no_secured_files_found_ext,
		   AppResources.DrawableIds.ic_security);

	/**
	 * Allowed file extensions for showing files of this category.
	 */
	public final FileExtFilter filter;

	/**
	 * File extensions of this category together with the secured-file extensions.
	 */
	public final Set<String> plausibleExtensions;

	/**
	 * String resource id of the category's display name; getLibraryInfo copies it into
	 * ListItemInfo.titleResId.
	 */
	public final int labelRid;

	/**
	 * String resource id shown when a category has no files; it is read only through
	 * getLibraryInfo, which swaps it for a shared message on TV.
	 */
	private final int emptyMessageRid;

	public final int iconRid;

	/**
	 * Recognized shortcut uri-type.
	 */
	public final Uri uri = IListEntry.LIB_URI.buildUpon().authority(name()).build();

	/**
	 * A full set of extensions recognized by this enum.
	 */
	public final static Set<String> allExtensions;
	/**
	 * Enum static initializers run after every constant is constructed, so values() is complete
	 * here; extensions shared by several filters collapse to one entry in the HashSet.
	 */
	static
	{
		Set<String> exts = new HashSet<String>();
		for (LibraryType lt : LibraryType.values())
			exts.addAll(lt.filter.getAllowedExts());
		allExtensions = Collections.unmodifiableSet(exts);
	}

	LibraryType(FileExtFilter filter, int labelRid, int emptyMessageRid, int iconRid)
	{
		this.filter = filter;

		// For the secured constant both sets come from a SecuredFilesFilter, so the union adds
		// nothing beyond its own filter's extensions.
		final SecuredFilesFilter secFilter = new SecuredFilesFilter();
		plausibleExtensions = FileExtFilter.unionOf(new Collection[] { filter.getAllowedExts(), secFilter.getAllowedExts() });

		this.labelRid = labelRid;
		this.emptyMessageRid = emptyMessageRid;
		this.iconRid = iconRid;
	}

	/**
	 * Returns the library type matching the given (lib://) uri.
	 * @param uri the uri
	 * @return the library type, null if the uri isn't a lib uri.
	 */
	public static LibraryType fromUri(Uri uri)
	{
		LibraryType ret = null;
		// The lookup is gated on the boolean that Debug.check returns, so a Uri with any other
		// scheme yields null.
		boolean good = Debug.check("lib".equals(uri.getScheme()));
		if (good)
		{
			// valueOf compares the authority exactly against constant names, including case.
			ret = LibraryType.valueOf(uri.getAuthority());
			Debug.check(ret != null);
		}

		return ret;
	}

	public static ListItemInfo getLibraryInfo(Uri uri)
	{
		LibraryType libType = LibraryType.fromUri(uri);

		ListItemInfo libInfo = new ListItemInfo();
		libInfo.titleResId = libType.labelRid;
		// On TV the per-category empty message is replaced by a shared TV message, and the chosen
		// id is stored in the order field.
		if (!VersionCompatibilityUtils.isTv())
			libInfo.order = libType.emptyMessageRid;
		else
			libInfo.order = AppResources.StringIds.no_files_found_tv;

		return libInfo;
	}
};
