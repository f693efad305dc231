/*
 * Base for helpers that open a ParcelFileDescriptor for a URI on a provider's behalf, holding that
 * provider only through a weak reference.
 */
package com.fenlerel.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.lang.ref.WeakReference;

abstract class FileDescriptorOpener
{
    WeakReference<AbstractFileProvider> owner;

    protected FileDescriptorOpener(AbstractFileProvider provider)
    {
        owner = new WeakReference<AbstractFileProvider>(provider);
    }

    abstract ParcelFileDescriptor openFd(Uri uri) throws IOException;
}
