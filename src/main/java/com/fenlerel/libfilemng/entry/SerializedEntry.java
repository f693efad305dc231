package com.fenlerel.libfilemng.entry;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.UriHolder;

import app.backup.FileOps;

import java.io.ObjectStreamException;

@VisibleForTesting(otherwise = 3)
public class SerializedEntry extends UriHolder {

    public SerializedEntry(Uri uri) {
        super(uri);
    }

    // Used by serialization.
    @SuppressWarnings("unused")
    public final Object readResolve() throws ObjectStreamException {
        // Whatever getEntry returns becomes the deserialized object.
        return FileOps.getEntry(uri, null);
    }
}
