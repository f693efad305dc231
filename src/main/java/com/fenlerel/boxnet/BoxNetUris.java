/*
 * Builds a child uri by appending one segment made of the encoded name, the editable flag and the
 * entry id, separated by OnlineDocsUris.SEPARATOR.
 */
package com.fenlerel.boxnet;

import android.net.Uri;

import com.fenlerel.office.onlineDocs.OnlineDocsUris;

public final class BoxNetUris
{
	public static Uri buildEntryUri(final Uri parentUri, final String entryId, final String name, final boolean editable)
	{
		return Uri.withAppendedPath(parentUri, Uri.encode(name) + OnlineDocsUris.SEPARATOR + Boolean.toString(editable) + OnlineDocsUris.SEPARATOR + entryId);
	}
}
