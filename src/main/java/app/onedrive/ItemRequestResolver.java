/*
 * PageLoader that casts the builder to n_2 and returns the page from a().e(). It ignores the
 * uploader passed to its constructor.
 */
package app.onedrive;

import androidx.annotation.NonNull;

import com.onedrive.sdk.core.ClientException;

import e.l.a.d.n_2;
import e.l.a.f.h_2;
import e.l.a.f.j_2;

public class ItemRequestResolver implements OneDriveUploader.PageLoader {
    public ItemRequestResolver(OneDriveUploader uploader) {}

    @NonNull
    @Override
    public h_2 loadPage(
        @NonNull j_2 builder
    ) throws ClientException {
        return ((n_2) builder).a().e();
    }
}
