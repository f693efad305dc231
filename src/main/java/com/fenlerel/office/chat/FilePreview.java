/*
 * Shows a file message's preview. setData puts the type icon in place; load then asks the shared
 * ContactPhotoLoader for a square thumbnail of the file and shows it over the icon when a bitmap
 * arrives. Only one load is held at a time, in pending; load and reset both flag the previous
 * callback cancelled and drop it. The optional listener hears of both success and failure.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.filemano.R;

import app.chat.Loadable;
import app.chat.cache.DiskBitmapCache;
import app.chat.contactsearch.ContactPhotoLoader;
import app.chat.contactsearch.FileTaskFactory;

/**
 * The preview under a file message: the file type's icon, replaced by the file's thumbnail from
 * the cloud once it has loaded. Inflated from R.layout.file_preview.
 */
public class FilePreview extends FrameLayout implements Loadable<FilePreview.PreviewData> {

    /**
     * The file to preview and the icon of its type.
     */
    public static class PreviewData {
        public final FileId fileId;
        public final int iconRes;

        public PreviewData(FileId fileId, int iconRes) {
            this.fileId = fileId;
            this.iconRes = iconRes;
        }
    }

    /**
     * Told when the thumbnail arrived or could not be loaded.
     */
    public interface LoadListener {
        default void onPreviewLoaded(Bitmap bitmap) {
        }

        default void onPreviewFailed() {
        }
    }

    @Nullable
    private PreviewData data;
    @Nullable
    private LoadListener listener;
    @Nullable
    private ContactPhotoLoader.BitmapCallback pending;

    public FilePreview(Context context) {
        super(context);
    }

    public FilePreview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PreviewData data) {
        // data must be non-null; the icon lookup tolerates a layout without the icon view.
        this.data = data;
        ImageView icon = findViewById(R.id.file_preview_icon);
        if (icon != null) {
            icon.setImageResource(data.iconRes);
        }
    }

    public void setListener(@Nullable LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void load() {
        if (data == null || data.fileId == null) {
            return;
        }
        // Flags the earlier callback before a new one replaces it, e.g. when the view is reused
        // for another file.
        reset();
        final ImageView image = findViewById(R.id.file_preview_image);
        // Clears any bitmap from an earlier file so it isn't shown while the new one loads.
        image.setImageDrawable(null);
        int size = getResources().getDimensionPixelSize(R.dimen.preview_max_width);
        // Square request with a size label, e.g. a 240 px dimension gives 240, 240 and "240x240".
        DiskBitmapCache.ThumbnailRequest request = new DiskBitmapCache.ThumbnailRequest(size, size, size + "x" + size);
        ContactPhotoLoader loader = ContactPhotoLoader.getInstance();
        // Requests are keyed by the string form of the file id.
        String key = data.fileId.toString();
        pending = new ContactPhotoLoader.BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                // On a null result the image stays cleared and only the listener is told.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    image.setVisibility(VISIBLE);
                    if (listener != null) {
                        listener.onPreviewLoaded(bitmap);
                    }
                } else if (listener != null) {
                    listener.onPreviewFailed();
                }
            }
        };
        loader.loadOrWait(key, new FileTaskFactory(loader, key, data.fileId, null, request), pending);
    }

    @Override
    public void reset() {
        if (pending != null) {
            // The callback's own code never reads this flag; it is left for the loader to check.
            pending.cancelled = true;
            pending = null;
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
