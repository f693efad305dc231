/*
 * Fills a link card from a WebPageInfo and loads its two images through ContactPhotoLoader.
 * setData must come first: it sets info and the text fields, and load does nothing while info is
 * null. The tile fields shape the image and must be set before load: the aspect ratio gives the
 * tile's height, and with MATRIX scaling a matrix fits the bitmap to the tile's width and shifts
 * it up by tileCrop. A missing URL or a failed download hides the matching image. The listener
 * hears about the tile image only.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenlerel.filemano.R;

import app.chat.cache.DiskBitmapCache;
import app.chat.contactsearch.ContactPhotoLoader;

/**
 * The preview of one link in a chat message: the page's image as a tile, its icon, title,
 * description and host. Inflated from R.layout.link_preview; setData, then load.
 */
public class LinkPreview extends LinearLayout {

    /** Told when the tile image arrived or could not be loaded. */
    public interface LoadListener {
        default void onImageLoaded(LinkPreview preview, Bitmap bitmap) {
        }
    }

    /**
     * Set by setData and read by load; being public, it can also be written directly.
     */
    public WebPageInfo info;
    /** True when the page gave a title or a description to show. */
    public boolean hasContent;
    /**
     * Each load stores its new callbacks here, replacing those of the previous load.
     */
    public ContactPhotoLoader.BitmapCallback thumbnailCallback;
    public ContactPhotoLoader.BitmapCallback iconCallback;
    @Nullable
    public LoadListener listener;

    /**
     * Tile height over width: 0.5 gives a tile half as tall as it is wide.
     */
    public float tileAspectRatio = 0.5f;
    public ImageView.ScaleType tileScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Used only with MATRIX scaling.
     */
    public int tileCrop;

    public LinkPreview(Context context) {
        super(context);
    }

    public LinkPreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(WebPageInfo info) {
        this.info = info;
        TextView title = findViewById(R.id.link_preview_title);
        TextView description = findViewById(R.id.link_preview_description);
        TextView host = findViewById(R.id.link_preview_host);
        // An empty or null title, and likewise a description, is hidden rather than shown blank.
        title.setText(info.getTitle());
        title.setVisibility(TextUtils.isEmpty(info.getTitle()) ? GONE : VISIBLE);
        description.setText(info.getDescription());
        description.setVisibility(TextUtils.isEmpty(info.getDescription()) ? GONE : VISIBLE);
        String hostName = info.getUrl() != null ? Uri.parse(info.getUrl()).getHost() : null;
        host.setText(hostName);
        // Computed from the same two texts that decide their visibility above.
        hasContent = !TextUtils.isEmpty(info.getTitle()) || !TextUtils.isEmpty(info.getDescription());
    }

    public void setListener(@Nullable LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Read only when load runs, as tileCrop is, so set it before load.
     */
    public void setTileAspectRatio(float ratio) {
        tileAspectRatio = ratio;
    }

    public void setTileScaleType(ImageView.ScaleType scaleType) {
        // Stored for load's matrix choice and applied to the ImageView at once.
        tileScaleType = scaleType;
        ((ImageView) findViewById(R.id.link_preview_image)).setScaleType(scaleType);
    }

    /** With the MATRIX scale type: pixels of the scaled image cut off at its top. */
    public void setTileCrop(int crop) {
        tileCrop = crop;
    }

    public void setImagesVisibility(int visibility) {
        findViewById(R.id.link_preview_image).setVisibility(visibility);
        findViewById(R.id.link_preview_icon).setVisibility(visibility);
    }

    public void setBottomSeperatorVisibility(int visibility) {
        findViewById(R.id.link_preview_separator).setVisibility(visibility);
    }

    /** Loads the tile image and the icon of the page set by setData. */
    public void load() {
        if (info == null) {
            return;
        }
        final ImageView tile = findViewById(R.id.link_preview_image);
        final ImageView icon = findViewById(R.id.link_preview_icon);
        ContactPhotoLoader loader = ContactPhotoLoader.getInstance();
        int width = getResources().getDimensionPixelSize(R.dimen.preview_max_width);
        // Example: a 600 px maximum width with ratio 0.5 gives a 300 px tile.
        final int height = Math.round(width * tileAspectRatio);
        if (info.getImageUrl() != null) {
            thumbnailCallback = new ContactPhotoLoader.BitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The height is applied only once a bitmap arrives, so a tile still
                        // loading keeps its height from the layout.
                        tile.getLayoutParams().height = height;
                        if (tileScaleType == ImageView.ScaleType.MATRIX) {
                            // Example: a 600 px wide tile and a 1200 px bitmap give scale 0.5;
                            // before layout the width is 0 and the bitmap is drawn unscaled.
                            float scale = tile.getWidth() > 0 ? (float) tile.getWidth() / bitmap.getWidth() : 1f;
                            Matrix matrix = new Matrix();
                            matrix.setScale(scale, scale);
                            // The translation follows the scale, so tileCrop counts pixels of the
                            // scaled image.
                            matrix.postTranslate(0, -tileCrop);
                            tile.setImageMatrix(matrix);
                        }
                        tile.setImageBitmap(bitmap);
                        // Needed because the height was changed through getLayoutParams, and that
                        // change alone does not trigger a new layout.
                        tile.requestLayout();
                    } else {
                        tile.setVisibility(GONE);
                    }
                    // Called on success and on failure; bitmap is null on failure.
                    if (listener != null) {
                        listener.onImageLoaded(LinkPreview.this, bitmap);
                    }
                }
            };
            // Loaded with the default request; the computed height sizes only the view, not the
            // download.
            loader.loadContactPhoto(info.getImageUrl(), thumbnailCallback, DiskBitmapCache.ThumbnailRequest.DEFAULT);
        } else {
            tile.setVisibility(GONE);
        }
        if (info.getIconUrl() != null) {
            iconCallback = new ContactPhotoLoader.BitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                        icon.setVisibility(VISIBLE);
                    } else {
                        // A failed icon is hidden so it leaves no empty space.
                        icon.setVisibility(GONE);
                    }
                }
            };
            loader.loadContactPhoto(info.getIconUrl(), iconCallback, DiskBitmapCache.ThumbnailRequest.DEFAULT);
        } else {
            icon.setVisibility(GONE);
        }
    }
}
