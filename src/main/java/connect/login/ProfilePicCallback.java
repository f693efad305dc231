/*
 * Image-load listener that places the loaded bitmap, centered, into a DelegatingDrawable; load
 * errors leave the drawable unchanged.
 */
package connect.login;

import android.graphics.Bitmap;

import com.fenlerel.connect.client.utils.CenteredBitmapDrawable;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;

public class ProfilePicCallback implements ImageLoader.ImageLoadListener {
    public final DelegatingDrawable drawableHolder;

    public ProfilePicCallback(final ProfilePhotoHelper owner, DelegatingDrawable drawableHolder) {
        this.drawableHolder = drawableHolder;
    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        // Replaces whatever the holder showed with the bitmap wrapped in a CenteredBitmapDrawable.
        drawableHolder.setDelegate(new CenteredBitmapDrawable(bitmap));
    }

    @Override
    public void onError(Exception ex) {

    }
}
