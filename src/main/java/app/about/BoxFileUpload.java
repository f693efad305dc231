/*
 * Uploads a stream as a named file into the Box folder whose id is the URI's wildcard suffix, or
 * "0", Box's root folder id, when there is none. The uploaded file is wrapped as an account entry
 * under the URI.
 */
package app.about;

import android.net.Uri;

import app.box.content.BoxContentHelper;
import app.errors.ErrorUtils;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.office.AccountMethods;

import cloud.zalneren.tasks.ThrowingFunction;

import java.io.InputStream;
import java.util.Objects;

public final class BoxFileUpload implements ThrowingFunction {

    public final Uri uri;
    public final InputStream stream;
    public final String fileName;

    public BoxFileUpload(Uri uri, InputStream stream, String fileName) {
        this.uri = uri;
        this.stream = stream;
        this.fileName = fileName;
    }

    @Override
    public final Object apply(Object o) throws BoxException {
        String name = fileName;
        // The caller must pass a BoxContentHelper; a null one throws before any upload, and the
        // stream is read by uploadFile but not closed here.
        BoxContentHelper boxFolder = (BoxContentHelper) o;
        AccountMethods.Hooks hooks = AccountMethods.hooks;
        Objects.requireNonNull(boxFolder);
        String wildcardSuffix = ErrorUtils.getWildcardSuffix(uri);

        if (wildcardSuffix == null) {
            wildcardSuffix = "0";
        }

        BoxFile file = boxFolder.uploadFile(wildcardSuffix, name, stream);
        return new BoxAccountEntry(boxFolder.account, uri, file);
    }
}
