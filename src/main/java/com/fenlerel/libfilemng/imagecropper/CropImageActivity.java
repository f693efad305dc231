/*
 * Crops a region from the image given by the intent's data URI and returns the result through the
 * activity result. onCreate reads the aspect, maximum output size, PNG flag and output path from
 * the extras. It then reads the EXIF rotation, picks a power-of-two sample size from the image
 * bounds and the GL texture limit, and decodes a reduced preview into bitmapHolder for cropView.
 * It then runs CropPrepareRunnable on a background thread behind a progress dialog.
 * decodeCroppedRegion later reads the chosen rectangle again at full resolution from the source,
 * maps it back through the rotation, and rotates and scales the result to maxX and maxY. Failures
 * are logged and reported with the throwable under the "error" extra.
 */
package com.fenlerel.libfilemng.imagecropper;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.fenlerel.filemano.R;

import app.backup.FileManagerUtils;
import app.backup.ImageFileUtils;
import app.core2.BaseApplication;
import app.tasks.BgThread;
import app.lib.filemanager.cropper.BitmapHolder;
import app.lib.filemanager.cropper.CropBaseActivity;
import imagecrop.ui.CropCancelClickListener;
import imagecrop.ui.CropHighlightView;
import imagecrop.ui.CropMenuClickListener;
import imagecrop.ui.CropPrepareRunnable;
import app.lib.filemanager.cropper.CropRecycler;
import imagecrop.ui.ProgressDialogTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropImageActivity extends CropBaseActivity {

    /**
     * Created when the activity is constructed, so it posts to that thread's looper;
     * ProgressDialogTask receives it.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Both aspect values come from the extras and stay 0 when there are no extras.
     */
    public int aspectX;
    public int aspectY;

    public BitmapHolder bitmapHolder;

    public CropImageView cropView;

    // Output image
    public int maxX;
    public int maxY;
    /**
     * Clockwise degrees read from EXIF by getRotation: 0, 90, 180 or 270.
     */
    public int rotation;

    public Uri sourceUri;

    /**
     * The power of two from calculateSampleSize, used only to decode the preview bitmap.
     */
    public int sampleSize;

    public CropHighlightView cropCallback;

    public boolean cropEnabled;

    /**
     * Stays null when the "output-file-path" extra is missing.
     */
    public File outputFile;
    public boolean saveAsPng;

    public Toolbar toolbar;

    /**
     * Reads only the bounds, then doubles the sample size until both sides fit the target. The
     * target is min(GL limit, 4096), or 2048 when GL reports 0. Example: 6000x4000 with target
     * 4096 stops at 2 (3000x2000), and with target 2048 at 4 (1500x1000).
     */
    public final int calculateSampleSize(Uri sourceUri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(sourceUri);
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            FileManagerUtils.closeQuietly(inputStream);
        }

        // Max Texture size allowed in OpenGL ES 1.0
        int targetSize = 2048;
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // If size of a Texture is not known then use 2048 as the default value.
        if (maxTextureSize[0] != 0)
            targetSize = Math.min(maxTextureSize[0], 4096);

        int size = 1;
        while((options.outHeight / size > targetSize) || (options.outWidth / size > targetSize)) {
            size <<= 1;
        }
        return size;
    }

    public final Bitmap decodeCroppedRegion(Rect cropRect, int maxX, int maxY) {
        // The view's bitmap is cleared and the preview recycled before the full-resolution region
        // decode, so both bitmaps are never held in memory at once.
        cropView.setBitmap(new BitmapHolder(null, 0), true);
        if(bitmapHolder != null && bitmapHolder.bitmap != null){
            bitmapHolder.bitmap.recycle();
            bitmapHolder.bitmap = null;
        }

        Bitmap croppedImage = null;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(sourceUri);
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);

            final int width = regionDecoder.getWidth();
            final int height = regionDecoder.getHeight();

            // The rectangle is in display orientation and the decoder works in stored orientation,
            // so it is rotated by -rotation about the origin and shifted back into range. Example:
            // rotation 90 maps (0,0,100,200) to (0,-100,200,0), and the negative top adds the
            // height, giving (0,2900,200,3000) for a 3000-high image.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(-rotation);
                RectF adjusted = new RectF();
                matrix.mapRect(adjusted, new RectF(cropRect));

                // Adjust to account for origin at 0,0
                adjusted.offset(adjusted.left < 0 ? width : 0, adjusted.top < 0 ? height : 0);
                cropRect = new Rect((int) adjusted.left, (int) adjusted.top, (int) adjusted.right, (int) adjusted.bottom);
            }


            try {
                croppedImage = regionDecoder.decodeRegion(cropRect, new BitmapFactory.Options());
                // Rotates back to display orientation, and scales down only when the crop exceeds
                // maxX or maxY. The two ratios are applied per axis, so a 4000-wide crop with maxX
                // 1000 is scaled by 0.25 horizontally, independently of its height.
                final boolean swapped = rotation % 180 != 0;
                // After the remapping cropRect is in stored orientation, so for 90 or 270 the
                // sides are swapped to give the displayed size.
                final int outWidth = swapped ? cropRect.height() : cropRect.width();
                final int outHeight = swapped ? cropRect.width() : cropRect.height();
                final boolean downscale = outWidth > maxX || outHeight > maxY;
                if (croppedImage != null && (rotation != 0 || downscale)) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation);
                    if (downscale) {
                        float widthRatio = ((float) maxX) / outWidth;
                        float heightRatio = ((float) maxY) / outHeight;
                        // postScale comes after setRotate, so these ratios act on the rotated,
                        // displayed axes, which is why outWidth and outHeight were swapped above.
                        matrix.postScale(widthRatio, heightRatio);
                    }
                    croppedImage = Bitmap.createBitmap(croppedImage, 0, 0, croppedImage.getWidth(), croppedImage.getHeight(), matrix, true);
                }
            } catch (IllegalArgumentException e) {
                // Rethrow with some extra information
                throw new IllegalArgumentException("Rectangle " + cropRect + " is outside of the image ("
                        + width + "," + height + "," + this.rotation + ")", e);
            } finally {
                // The decoder is released in every case, including when the argument error is
                // rethrown.
                regionDecoder.recycle();
            }

        } catch (IOException e) {
            Log.e("android-crop", "Error cropping image: " + e.getMessage(), e);
            setErrorResult(e);
        } catch (OutOfMemoryError e) {
            Log.e("android-crop", "OOM cropping image: " + e.getMessage(), e);
            setErrorResult(e);
        } finally {
            FileManagerUtils.closeQuietly(inputStream);
        }

        // Null when reading failed, in which case the error result has already been set.
        return croppedImage;
    }

    public final void setErrorResult(Throwable e) {
        // Sets result code 404 with the throwable attached, but does not finish the activity.
        setResult(404, new Intent().putExtra("error", e));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.crop_activity_crop);
        cropView = findViewById(R.id.crop_image);
        cropView.activity = this;
        cropView.setRecycler(new CropRecycler(this));

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.inflateMenu(R.menu.crop_menu);
        toolbar.setOnMenuItemClickListener(new CropMenuClickListener(this));
        toolbar.setNavigationOnClickListener(new CropCancelClickListener(this));
        toolbar.setTitle(getString(R.string.crop_image_title));

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            aspectX = extras.getInt("aspect_x");
            aspectY = extras.getInt("aspect_y");
            maxX = extras.getInt("max_x");
            maxY = extras.getInt("max_y");
            saveAsPng = extras.getBoolean("as_png", false);

            String outputFilePath;
            outputFilePath = extras.getString("output-file-path");
            if (outputFilePath != null) {
                outputFile = new File(outputFilePath);
            }
        }

        sourceUri = intent.getData();
        if (sourceUri != null) {
            rotation = getRotation();
            InputStream inputStream = null;
            try {
                sampleSize = calculateSampleSize(sourceUri);
                inputStream = getContentResolver().openInputStream(sourceUri);


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                bitmapHolder = new BitmapHolder(bitmap, rotation);

                // The size check uses the dimensions reported by BitmapHolder after sampling. When
                // either side is under 400, the activity finishes with result 5234, and the
                // isFinishing check below then skips the crop setup.
                if (bitmapHolder.getWidth() < 400 ||
                    bitmapHolder.getHeight() < 400) {

                    setResult(5234);
                    finish();
                }
            } catch (IOException e) {
                Log.e("android-crop", "Error reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } catch (OutOfMemoryError e) {
                Log.e("android-crop", "OOM reading image: " + e.getMessage(), e);
                setErrorResult(e);
            } finally {
                FileManagerUtils.closeQuietly(inputStream);
            }
        }

        // Reached with a null holder when there was no data URI or reading failed, so the activity
        // closes without showing anything.
        if (bitmapHolder == null) {
            finish();
            return;
        }

        if (!isFinishing()) {
            cropView.setBitmap(bitmapHolder, true);
            new BgThread(new ProgressDialogTask(this, new CropPrepareRunnable(this), ProgressDialog.show(this, null, getResources().getString(R.string.please_wait), true, false), uiHandler)).start();
        }
    }

    /**
     * On API 24 and later, content URIs are read through a stream-based ExifInterface. Other URIs
     * go through a file from getFileForExif. A missing tag, a flip orientation, an absent file or
     * a read error all give 0.
     */
    private int getRotation() {
        int rotation;
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && ContentResolver.SCHEME_CONTENT.equals(sourceUri.getScheme())){
            ExifInterface exif = null;
            InputStream exifStream = null;
            try {
                exifStream = getContentResolver().openInputStream(sourceUri);
                exif = new ExifInterface(exifStream);
                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
            } catch (IOException e) {
                Log.e("android-crop", "Error getting Exif data", e);
                rotation = 0;
            } finally {
                FileManagerUtils.closeQuietly(exifStream);
            }
        } else {
            File file = getFileForExif();
            ExifInterface exif = null;
            try {
                exif = file != null ? new ExifInterface(file.getAbsolutePath()) : null;
                int orientation = exif != null ? exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0) : 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                    default:
                        rotation = 0;
                }
            } catch (IOException e) {
                Log.e("android-crop", "Error getting Exif data", e);
                rotation = 0;
            }
        }

        return rotation;
    }

    /**
     * A file URI is used as a path directly. For a content URI, the id after the first ':' (for
     * example "42" in "image:42") is looked up in MediaStore by _ID. If no path is found, the URI
     * is queried itself; gallery3d URIs use DISPLAY_NAME there, and others use DATA. An
     * IllegalArgumentException from that query falls back to a cached copy, and a
     * SecurityException leaves the result null.
     */
    private File getFileForExif(){
        File file = null;
        if (sourceUri != null) {
            if ("file".equals(sourceUri.getScheme())) {
                file = new File(sourceUri.getPath());
            } else if ("content".equals(sourceUri.getScheme())) {
                String wholeID = DocumentsContract.isDocumentUri(this, sourceUri)
                        ? DocumentsContract.getDocumentId(sourceUri) : sourceUri.getLastPathSegment();
                String id = wholeID.substring(wholeID.indexOf(':') + 1);
                String[] column = {MediaStore.Images.Media.DATA};
                String sel = MediaStore.Images.Media._ID + "=?";

                Cursor cursor = BaseApplication.get().getContentResolver().
                        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                column, sel, new String[]{id}, null);

                String filePath = null;

                int columnIndex = cursor.getColumnIndex(column[0]);

                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();

                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                } else {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME};

                    try {
                        cursor = BaseApplication.get().getContentResolver().query(sourceUri, filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            if (sourceUri.toString().startsWith("content://com.google.android.gallery3d")) {
                                columnIndex = cursor.getColumnIndex
                                        (MediaStore.Images.Media.DISPLAY_NAME);
                            } else {
                                columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            }

                            if (columnIndex != -1) {
                                String fileName = cursor.getString(columnIndex);
                                if (!TextUtils.isEmpty(fileName))
                                    file = new File(fileName);
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        file = ImageFileUtils.copyToCache(BaseApplication.get(), BaseApplication.get().getContentResolver(), sourceUri);
                    } catch (SecurityException se) {
                        //no permissions to access the file
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }
        }

        return file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the preview's pixels when the activity is destroyed.
        if(bitmapHolder != null && bitmapHolder.bitmap != null){
            bitmapHolder.bitmap.recycle();
            bitmapHolder.bitmap = null;
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false stops the search UI from opening over the cropper.
        return false;
    }

    public class RecyclerHolder {
        public RecyclerHolder(CropRecycler recycler) {
        }
    }
}
