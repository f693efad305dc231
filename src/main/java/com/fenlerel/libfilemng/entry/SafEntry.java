/*
 * Represents a Storage Access Framework item in the file list, backed either by a root, which is
 * shown as a browsable folder, or by a document record. Metadata comes from the document record,
 * with fixed defaults when only a root is set. The path is a DocumentsContract URI built from
 * whichever of the two is present, and getUri converts it for content-resolver calls. Thumbnail
 * loading and deletion each acquire a provider client for the URI's authority and release it in
 * finally. cancelThumbnail interrupts a load through state it shares with createThumbnail.
 */
package com.fenlerel.libfilemng.entry;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.DocumentsContract;
import android.util.Log;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.saf.SafOps;
import com.fenlerel.libfilemng.saf.model.SafDocumentInfo;
import com.fenlerel.libfilemng.saf.model.SafRootInfo;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.filesList.IListEntry;

import java.io.FileNotFoundException;
import java.io.InputStream;

@SuppressLint("DefaultLocale")
@TargetApi(19)
public class SafEntry extends BaseEntry
{
	private String _name;
	/**
	 * Set only by the first constructor. When it is non-null it takes priority over the document
	 * in getPath.
	 */
	public SafRootInfo _root;
	/**
	 * Set only by the second constructor. When it is null the entry stands for a root, so it
	 * reports a directory, size -1 and timestamp 0.
	 */
	public SafDocumentInfo _document;

	private Drawable _drawable;
	private CharSequence _description;
	/**
	 * Replaced on every createThumbnail call. The flag below catches a cancel that arrives before
	 * the provider call starts, and the signal catches one that arrives during it.
	 */
	private CancellationSignal _thumbnailCancelSignal = new CancellationSignal();
	private boolean _thumbnailCancelled;

    public SafEntry(String name, Drawable icon, CharSequence description, int typ, SafRootInfo root)
    {
        super(typ);
        _name = name;
        _drawable = icon;
        _description = description;
        _root = root;
    }

	public SafEntry(String name, CharSequence description, SafDocumentInfo document)
	{
		super();
		_name = name;
	    _drawable = null;
		_description = description;
		_document = document;
	}

	/**
	 * Deletes depth-first: for a directory it lists the children through SafOps and deletes each
	 * one recursively before deleting the entry's own document.
	 */
	private boolean deleteEntry(SafEntry e) {
	    if (e.isDirectory())
        {
            IListEntry children[] = SafOps.listEntries(SafOps.resolveDirectory(e.getUri()));
            for(IListEntry child : children)
                deleteEntry((SafEntry)child);
            // children are deleted first, then the folder itself below
        }
        if (e._document != null)
        {
            ContentResolver cr = BaseApplication.get().getContentResolver();
            ContentProviderClient cpc = null;
            try
            {
                // The client is held only around the delete call and is released in finally, even
                // when deletion throws, so a failed delete is logged and the recursion carries on.
                cpc = SafOps.acquireClient(e._document.derivedUri.getAuthority());
                DocumentsContract.deleteDocument(cr, e._document.derivedUri);
            }
            catch (Exception ex)
            {
                Log.w("SAFEntry", "Failed to delete " + getName());
                ex.printStackTrace();
            }
            finally
            {
                if(cpc != null)
                    cpc.release();

            }
        }
        return false;
    }

	@Override
	public final void cancelThumbnail()
	{
		_thumbnailCancelled = true;
		_thumbnailCancelSignal.cancel();
	}

	@Override
	public final Bitmap createThumbnail(int w, int h)
	{
		// A fresh signal is needed on each call because a CancellationSignal stays cancelled once
		// cancelled, which would abort every later load.
		_thumbnailCancelSignal = new CancellationSignal();
		_thumbnailCancelled = false;
		Bitmap res = null;
		final ContentResolver cr = BaseApplication.get().getContentResolver();
		final Point size = new Point(w, h);
		ContentProviderClient cpc = null;
		try
		{
			try
            {
			    cpc = SafOps.acquireClient(getUri().getAuthority());
			    // Checked after the possibly slow client acquisition, so a cancel that arrived in
			    // the meantime skips the provider request.
			    if(_thumbnailCancelled)
			        return null;

				res = DocumentsContract.getDocumentThumbnail(cr, getUri(), size, _thumbnailCancelSignal);
			}
			catch (Exception e)
			{
				// Cancelling through the signal surfaces as OperationCanceledException, so only
				// other failures are logged, and in both cases res stays null.
				if (!(e instanceof OperationCanceledException))
					Log.w("SAFEntry", "Failed to load thumbnail for " + getPath() + ": " + e);
			}
		}
        finally
        {
            if(cpc != null)
                cpc.release();
        }
		return res;
	}

	@Override
	public final String getName()
	{
		return _name;
	}

	@Override
	public final boolean isDirectory()
	{
		return _document != null ? _document.isDirectory() : true;
	}

	@Override
	public final long getSize()
	{
		return _document != null ? _document.size : -1;
	}

	@Override
	public final long getTimestamp()
	{
		return _document != null ? _document.lastModified : 0;
	}

	@Override
	public final boolean isEditable()
	{
		// Editable only when the provider reports delete support for this document.
		return _document != null && (_document.flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0;
	}

	@Override
	public final boolean isCloud()
	{
		return false;
	}

	@Override
	public final void delete()
	{
	    // Checked exceptions from deleteEntry are swallowed, while runtime exceptions propagate to
	    // the caller.
	    try {
            deleteEntry(this);
        }
        catch (Exception e) {
	        if(e instanceof RuntimeException)
	            throw (RuntimeException)e;
        }
	}

	@Override
	public final Uri getUri()
	{
		// Rebuilt from getPath on each call, so the rule that the root wins over the document
		// applies here too.
		return SafOps.toDocumentUri(Uri.parse(getPath()));
	}

	@Override
	public final InputStream openInputStream() throws FileNotFoundException
	{
		try
        {
            return UriOps.openInputStream3(getUri());
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new FileNotFoundException("cause: " + e.toString());
        }
	}

    @Override
    public final boolean isReadOnly() {
	    return false;
    }

	@Override
	public final String getMimeType()
	{
		String mime = null;
		// Directories, including root-only entries, report a null MIME type.
		if (! isDirectory())
		{
			if (_document != null)
				mime = _document.mimeType;
		}
		return mime;
	}

	@Override
	public final CharSequence getDescription()
	{
		return _description;
	}

	@Override
	public final boolean isVisible()
	{
		// Visible only for document entries whose provider flags report thumbnail support, so
		// root-only entries are hidden.
		return _document != null && (_document.flags & DocumentsContract.Document.FLAG_SUPPORTS_THUMBNAIL) != 0;
	}

	@Override
	public final String getPath()
	{
		Uri uri = null;
		// A root yields a child-documents URI for its top document, while a document yields its
		// own document URI.
		if (_root != null)
			uri = DocumentsContract.buildChildDocumentsUri(_root.authority, _root.documentId);
		else if (_document != null)
			uri = DocumentsContract.buildDocumentUri(_document.authority, _document.documentId);
		// Empty string when neither a root nor a document is set.
		return uri == null ? "" : uri.toString();
	}

	@Override
	public final Drawable getIcon()
	{
		return _drawable;
	}
}
