/*
 * Read-only content provider base whose subclasses supply a URI's display name, size and input
 * stream, and may override its modification date and data path. query answers with one row built
 * from those getters for the requested columns. openFile accepts only mode "r" and passes the URI
 * to a FileOpener that is created once, with this provider, and then reused. insert, update and
 * delete all throw UnsupportedOperationException.
 */
package com.fenlerel.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractFileProvider extends ContentProvider
{
	/**
	 * Stays null until the first accepted openFile call, which creates it; later calls reuse the
	 * same instance.
	 */
	private FileOpener fileOpener = null;

	public int delete(Uri arg0, String arg1, String[] arg2)
	{
		throw new UnsupportedOperationException();
	}

	public abstract String getDisplayName(Uri uri);

	/**
	 * Returns -1 unless a subclass overrides it, and query puts that value in the date_modified
	 * column.
	 */
	public long getDateModified(Uri uri)
	{
		return -1L;
	}

	/**
	 * By default the _data column reports the URI's own string form.
	 */
	public String getDataPath(Uri uri)
	{
		return uri.toString();
	}
	
	public abstract long getSize(Uri uri);

	public Uri insert(Uri arg0, ContentValues arg1)
	{
		throw new UnsupportedOperationException();
	}

	public boolean onCreate()
	{
		return true;
	}

	public abstract InputStream openInputStream(Uri uri) throws IOException;
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException
	{
		// Any mode other than "r" (case ignored), such as "w" or "rw", fails before any opener is
		// created.
		if (!"r".equalsIgnoreCase(mode))
			throw new FileNotFoundException();
		
		ParcelFileDescriptor fileDesc = null;
		
		try
        {
            if (fileOpener == null)
            	fileOpener = new FileOpener(this);
            	
            fileDesc = fileOpener.openFd(uri);
        }
        catch (FileNotFoundException e)
        {
        	// A FileNotFoundException is rethrown as is; any other throwable is wrapped below,
        	// because openFile may only declare FileNotFoundException.
        	throw e;
        }
		catch (Throwable t)
        {
			t.printStackTrace();
			// String.valueOf turns a null message into the text "null", and initCause keeps the
			// original throwable for callers.
			FileNotFoundException fnf = new FileNotFoundException(String.valueOf(t.getMessage()));
			fnf.initCause(t);
			throw fnf;
        }
        
        return fileDesc;
	}
	
	public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4)
	{
		// A null projection means these five columns, in this order.
		if (arg1 == null)
			arg1 = new String[] { MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DISPLAY_NAME,
	    		MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED };
		
		Object[] row = new Object[arg1.length];
		// The selection, selection args and sort order are ignored. A column the chain below does
		// not recognise stays null, and a getter that throws leaves only its own cell null.
		for (int i = arg1.length; i > 0;)
		{
			i--;
			try
			{
		        if (MediaStore.Files.FileColumns.DISPLAY_NAME.equals(arg1[i]))
		        	row[i] = getDisplayName(arg0);
		        else if (MediaStore.Files.FileColumns.SIZE.equals(arg1[i]))
		        	row[i] = getSize(arg0);
		        else if (MediaStore.Files.FileColumns.MIME_TYPE.equals(arg1[i]))
		        	row[i] = getType(arg0);
		        else if (MediaStore.Files.FileColumns.DATE_MODIFIED.equals(arg1[i]))
		        	row[i] = getDateModified(arg0);
		        else if (MediaStore.Files.FileColumns.DATA.equals(arg1[i]))
		        	row[i] = getDataPath(arg0);
			}
			catch (Throwable t)
			{
			}
		}

	    // The cursor always holds exactly one row, whatever the URI or the selection.
	    MatrixCursor cursor = new MatrixCursor(arg1, 1);
	    cursor.addRow(row);

	    return cursor;
	}

	public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3)
	{
		throw new UnsupportedOperationException();
	}
}
