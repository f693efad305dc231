/*
 * Serializable holder for one nullable Uri, stored in the stream as its string form because
 * android.net.Uri is not Serializable.
 */
package com.fenlerel.android;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.office.util.DialogUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class UriHolder implements Serializable {

    @Nullable
    public Uri uri;

    public UriHolder() {
    }

    public UriHolder(Uri uri) {
        this.uri = uri;
    }

    /**
     * Mirrors writeObject: a null string restores a null uri, and any other string is parsed back
     * with Uri.parse.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        String uriStr = (String) ois.readObject();
        uri = uriStr == null ? null : Uri.parse(uriStr);
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeObject(uri == null ? null : uri.toString());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UriHolder) &&
                DialogUtils.equalsNullSafe(uri, ( (UriHolder) o).uri );
    }

    @Override
    public int hashCode() {
        return uri != null ? uri.hashCode() : 0;
    }

    /**
     * Prints the literal "null" when no uri is held, so it never returns a null string.
     */
    @Override
    public String toString() {
        return uri == null ? "null" : uri.toString();
    }

}
