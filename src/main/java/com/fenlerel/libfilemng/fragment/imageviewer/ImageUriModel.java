/*
 * Holds one image Uri, which ImageUriFetcher reads through package access.
 */
package com.fenlerel.libfilemng.fragment.imageviewer;

import android.net.Uri;

public class ImageUriModel
{
    final Uri uri;

    public ImageUriModel(Uri uri)
    {
        this.uri = uri;
    }
}
