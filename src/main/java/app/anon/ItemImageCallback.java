/*
 * Reports one image outcome for a LoadItemsTask item through startIfActive: either the primary
 * load's success or, after a primary failure, the fallback source's success or failure. Each item
 * thus gives one report, matching the one barrier party reserved per item.
 */
package app.anon;

import android.graphics.Bitmap;

import com.fenlerel.monetization.OurAppsItem;

import com.fenlerel.connect.client.utils.ImageLoader;

public class ItemImageCallback implements ImageLoader.ImageLoadListener {
    public final OurAppsManager.LoadItemsTask loadTask;
    public final OurAppsItem item;

    public ItemImageCallback(OurAppsManager.LoadItemsTask loadTask, OurAppsItem item) {
        this.loadTask = loadTask;
        this.item = item;
    }

    @Override
    public void onLoaded(Bitmap bmp) {
        OurAppsManager.LoadItemsTask.startIfActive(this.loadTask);
    }

    @Override
    public void onError(Exception ex) {
        // Fall back to the alternative image source
        ImageLoader.loadBitmap(this.item.getImageSrcFailback(), new ImageLoader.ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bmp) {
                OurAppsManager.LoadItemsTask.startIfActive(ItemImageCallback.this.loadTask);
            }

            @Override
            public void onError(Exception ex) {
                OurAppsManager.LoadItemsTask.startIfActive(ItemImageCallback.this.loadTask);
            }
        });
    }
}
