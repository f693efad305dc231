/*
 * Turns an ImageUriModel into a new ImageUriFetcher for its Uri, ignoring the requested width and
 * height.
 */
package com.fenlerel.libfilemng.fragment.imageviewer;

import android.content.Context;

import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;

import java.io.InputStream;

public final class ImageUriModelLoader implements com.bumptech.glide.load.b.b.d<ImageUriModel>
{
    @Override
    public final com.bumptech.glide.load.a.c a(ImageUriModel model, int width, int height)
    {
        return new ImageUriFetcher(model);
    }

    /**
     * Returns a new ImageUriModelLoader on every call, without using the context or the
     * multiFactory argument.
     */
    public static final class ImageUriModelLoaderFactory implements
        m<ImageUriModel, InputStream>
    {
        @Override
        public final l<ImageUriModel, InputStream> a(Context context,
            com.bumptech.glide.load.b.c multiFactory)
        {
            return new ImageUriModelLoader();
        }
    }
}
