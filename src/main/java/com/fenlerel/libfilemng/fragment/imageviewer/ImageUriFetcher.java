/*
 * Serves the bytes of the image at a Uri to Glide as an InputStream and closes it afterwards.
 * a(Priority) opens the stream through UriOps and stores it in a field, so the no-argument a() can
 * later close that same stream. b() returns the Uri as a string.
 */
package com.fenlerel.libfilemng.fragment.imageviewer;

import android.net.Uri;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.fenlerel.libfilemng.UriOps;

import java.io.IOException;
import java.io.InputStream;

public final class ImageUriFetcher implements com.bumptech.glide.load.a.c
{
    private InputStream stream;
    private final Uri uri;

    public ImageUriFetcher(ImageUriModel model)
    {
        this(model.uri);
    }

    private ImageUriFetcher(Uri uri)
    {
        this.uri = uri;
    }

    @Override
    public final Object a(Priority priority) throws IOException
    {
        // The field keeps only the most recently opened stream, and that is the one a() closes.
        stream = UriOps.openInputStream3(uri);
        return stream;
    }

    @Override
    public final void c()
    {
    }

    @Override
    public final void a()
    {
        try
        {
            // The stream is still null if cleanup runs before anything was opened.
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (IOException exc)
        {
            Log.w("OBBDataFetcher", "Cannot clean up after stream", exc);
        }
    }

    @Override
    public final String b()
    {
        return uri.toString();
    }
}
