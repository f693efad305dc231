package connect.login;

import android.graphics.Bitmap;

import app.core.connect.client.utils.BitmapResult;
import app.core.connect.client.utils.DrawableHolder;
import app.core.connect.client.utils.ImageLoader;

/**
 * Puts each downloaded bitmap into the holder. Errors leave the holder's current drawable
 * unchanged.
 */
public class ProfilePicCallback implements ImageLoader.ImageLoadListener {
    public final DrawableHolder drawableHolder;

    public ProfilePicCallback(final ProfilePhotoHelper owner, DrawableHolder drawableHolder) {
        this.drawableHolder = drawableHolder;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // There is no null check here, unlike the listener in getProfileDrawable.
        drawableHolder.setResult(new BitmapResult(bitmap));
    }

    @Override
    public void onError(Exception ex) {

    }
}
