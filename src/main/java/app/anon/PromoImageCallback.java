/*
 * Puts a loaded promo bitmap into the DelegatingDrawable shown by a card and redraws the
 * ImageView. After a failed primary load it tries the item's fallback image source once; if that
 * also fails, the placeholder stays.
 */
package app.anon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.core2.BaseApplication;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;

public class PromoImageCallback implements ImageLoader.ImageLoadListener {
    public final DelegatingDrawable target;
    public final ImageView image;
    public final OurAppsAdapter.PromoViewHolder holder;

    public PromoImageCallback(OurAppsAdapter adapter, DelegatingDrawable target, ImageView image, OurAppsAdapter.PromoViewHolder holder) {
        this.target = target;
        this.image = image;
        this.holder = holder;
    }

    @Override
    public void onLoaded(Bitmap bmp) {
        this.target.setDelegate(new BitmapDrawable(BaseApplication.get().getResources(), bmp));
        this.image.invalidate();
    }

    @Override
    public void onError(Exception ex) {
        // Fall back to the alternative image source
        ImageLoader.loadBitmap(this.holder.item.getImageSrcFailback(), new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bmp) {
                PromoImageCallback.this.target.setDelegate(new BitmapDrawable(BaseApplication.get().getResources(), bmp));
                PromoImageCallback.this.image.invalidate();
            }

            @Override
            public void onError(Exception ex) {
            }
        });
    }
}
