/*
 * Serializable wrapper for a nullable list of Uris that writes each Uri as its string, since
 * android.net.Uri is not Serializable; equality and hashing follow the list contents.
 */
package com.fenlerel.android;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.office.util.DialogUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UriArrHolder implements Serializable {
    @Nullable
    public List<Uri> arr;

    /**
     * Must read exactly what writeObject wrote: a null Integer for a null list, otherwise the
     * count followed by that many strings, e.g. 2, "a", "b".
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        Integer size = (Integer) ois.readObject();
        if (size == null) { // arr == null
            return;
        }
        arr = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String uriStr = (String) ois.readObject();
            arr.add(Uri.parse(uriStr));
        }
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        if (arr == null) {
            oos.writeObject(null);
            return;
        }

        // The size is boxed into an object so that null can mark a missing list in the same slot.
        oos.writeObject(arr.size());
        for (Uri u : arr) {
            oos.writeObject(u.toString());
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof UriArrHolder) &&
                DialogUtils.listEqualsNullSafe(arr, ((UriArrHolder) o).arr);
    }

    @Override
    public int hashCode() {
        return arr != null ? arr.hashCode() : 0;
    }
}
