/*
 * Wraps an installed application as a read-only list entry. It is built either from an
 * ApplicationInfo or from a URI whose whole string is taken as the package name. Label, icon,
 * version name and package file length are fetched lazily through the PackageManager and cached in
 * fields. The package name doubles as the URI string, and the full URI adds the apps prefix to it.
 */
package com.fenlerel.libfilemng.entry;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.office.filesList.IListEntry;

import java.io.File;
import java.io.InputStream;

public class ApplicationsEntry extends BaseEntry
{
	private ApplicationInfo mApplicationInfo;
	private Uri mRealUri;
	private long mSize = -1;
	private String mAppName;
	private Drawable mIcon;
	private CharSequence mDescription;

	public ApplicationsEntry(final ApplicationInfo applicationInfo)
	{
		mApplicationInfo = applicationInfo;
	}

	public ApplicationsEntry(final Uri uri)
	{
		// The whole URI string is used as the package name. If no such package exists,
		// a placeholder ApplicationInfo carrying only that package name is used.
		String pkg = uri.toString();
		try
		{
			final PackageManager pm = BaseApplication.get().getPackageManager();
			mApplicationInfo = pm.getApplicationInfo(pkg, 0);
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			new StringBuilder("ApplicationsEntry ").append(Log.getStackTraceString(e));
			mApplicationInfo = new ApplicationInfo();
			mApplicationInfo.packageName = pkg;
			mApplicationInfo.publicSourceDir = "";
		}
	}

	/**
	 * The application label stands in as the parent id; it is looked up once and then reused.
	 */
	@Override public final String getParentId()
	{
		if (mAppName == null)
		{
			ApplicationInfo applicationInfo = mApplicationInfo;
			final PackageManager pm = BaseApplication.get().getPackageManager();
			mAppName = pm.getApplicationLabel(applicationInfo).toString();
		}
		return mAppName;
	}

	public final boolean isRoot() { return false; }
	/**
	 * Returns the byte length of the file at publicSourceDir, cached after the first call since
	 * the -1 start value marks it unread. For the placeholder with an empty path, File.length
	 * reports 0 because no such file exists.
	 */
	public final long getLastUsedTime() { return mSize >= 0 ? mSize : (mSize = new File(mApplicationInfo.publicSourceDir).length()); }
	public final long getTimestamp() { return 0; }
	public final boolean isTrashed() { return false; }
	public final boolean isWritable() { return false; }
	public final void loadEntry() {}
	public final boolean canEdit() { return false; }
	/**
	 * The icon is loaded from the PackageManager on first use and reused afterwards.
	 */
	public final Drawable getIconDrawable() { return mIcon == null ? (mIcon = BaseApplication.get().getPackageManager().getApplicationIcon(mApplicationInfo)) : mIcon; }
	public final InputStream openContent() { return null; }
	public final String getUriString() { return mApplicationInfo.packageName; }

	@Override
	public final CharSequence getDescription()
	{
		// The version name is cached only when found; if the package lookup fails or versionName
		// is null, the field stays null and the next call tries again.
		if (mDescription == null)
		{
			try
			{
				final PackageManager pm = BaseApplication.get().getPackageManager();
				mDescription = pm.getPackageInfo(mApplicationInfo.packageName, 0).versionName;
			}
			catch (final PackageManager.NameNotFoundException e)
			{
				new StringBuilder("getDescription ").append(Log.getStackTraceString(e));
			}
		}
		return mDescription;
	}

	/**
	 * Built from the apps prefix plus the package name and cached; the URI passed to the
	 * constructor is not kept here.
	 */
	public final Uri getUri() { return mRealUri != null ? mRealUri : (mRealUri = Uri.parse(IListEntry.APPS_URI_PREFIX + getUriString())); }
}
