/*
 * Turns a local image file into a display-ready, upright bitmap and answers related content
 * queries. loadBitmap decodes the file with a power-of-two downsample sized against twice the
 * display size. It takes the rotation from EXIF first and then from the content provider's
 * orientation column for uri, and draws the image onto a white RGB_565 bitmap through a rotation
 * matrix. createSource maps file, ftp, http and https links to source objects, hasContent and
 * getFilePath query the content resolver for uri, and FileUtils copies a stream into a file.
 */
package com.fenlerel.connect.client.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("ALL")
public final class ImageResolver {

    private Context context;
    private File cacheDir;
    /**
     * The display size; loadBitmap doubles it to choose the sample size.
     */
    private Size targetSize;

    /**
     * Used as the fallback orientation source in loadBitmap and as the target of hasContent and
     * getFilePath.
     */
    public Uri uri;

    public ImageResolver(Context context, File cacheDir, Point displaySize, Uri uri)
    {
        this.context = context;
        this.cacheDir = cacheDir;
        this.targetSize = new Size(displaySize.x, displaySize.y);
        this.uri = uri;
    }

    /**
     * The protocols besides "file" that createSource accepts.
     */
    public static final List<String> SUPPORTED_SCHEMES = Arrays.asList("ftp", "http", "https");

    // region FileUtils Class

    public final static class FileUtils
    {
        /**
         * Copies all of input into file, closing both streams in finally even when the copy fails;
         * errors on close are ignored.
         */
        public static void writeToFile(File file, InputStream input) throws IOException
        {
            OutputStream output = null;
            try
            {
                output = new FileOutputStream(file);
                copyStream(input, output);
            }
            finally
            {
                if (input != null) try { input.close(); } catch (IOException ignored) {}
                if (output != null) try { output.close(); } catch (IOException ignored) {}
            }
        }

        private static void copyStream(InputStream input, OutputStream output) throws IOException
        {
            // Copies in 8 KB chunks and stops when read returns no bytes.
            byte[] buffer = new byte[8192];
            for (int len; ;)
            {
                len = input.read(buffer);
                if (len > 0) output.write(buffer, 0, len);
                else break;
            }
        }
    }

    // endregion

    public final Source createSource(String link)
    {
        // A "file" URL becomes a FileSource on the URL's path. A parse failure or any protocol not
        // listed yields null.
        try { URL url = new URL(link);
            if (url.getProtocol().equals("file"))
                return new FileSource(new File(url.getPath()));
            else if (SUPPORTED_SCHEMES.contains(url.getProtocol()))
                return new UrlSource(url);
        }
        catch (Throwable ignored) { }
        return null;
    }

    public final File createTempFile()
    {
        // Only builds a random path inside cacheDir; no file is created on disk here.
        return new File(cacheDir, UUID.randomUUID().toString());
    }

    public static Context getContext(ImageResolver resolver)
    {
        return resolver.context;
    }

    /**
     * Rotation of the stored image as the readers map it: top is none, right is 90, bottom is 180
     * and left is 270 degrees.
     */
    private enum Orientation { top, right, bottom, left }

    // region Utils

    public static final class Size
    {
        float width, height;

        public Size(float w, float h)
        {
            this.width = w;
            this.height = h;
        }

        /**
         * Doubles ss until both truncated dimensions divided by ss fit the target. For example,
         * 4000x3000 against 2160x3840 gives 1, where 4000 is over 2160, and then 2, where
         * 2000x1500 fits. That yields 2.
         */
        public final int computeSampleSize(Size target)
        {
            int ss = 1;
            while (((int)width / ss) > (int)target.width || ((int)height / ss) > (int)target.height)
                ss <<= 1;

            return ss;
        }
    }

    /**
     * Returns null when the tag is absent or the file cannot be read; tag values other than the
     * three rotations count as top.
     */
    private static Orientation readExifOrientation(File file)
    {
        try
        {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1)
            {
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return Orientation.right;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return Orientation.bottom;
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return Orientation.left;
                else return Orientation.top;
            }
        }
        catch (Throwable ignored) { }

        return null;
    }

    private static Orientation readOrientationFromUri(Context context, Uri source)
    {
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            // The result is used only when exactly one row comes back; any other count or an
            // exception gives null, and the cursor is closed in finally.
            cursor = resolver.query(source, new String[]{"orientation"}, null, null, null);
            if (cursor != null && cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                int degrees = cursor.getInt(0);

                if (degrees == 90) return Orientation.right;
                else if (degrees == 180) return Orientation.bottom;
                else if (degrees == 270) return Orientation.left;
                else return Orientation.top;
            }
        }
        catch (Throwable ignored) { }
        finally { if (cursor != null) cursor.close(); }

        return null;
    }

    public final Bitmap loadBitmap(FileSource source)
    {
        File file = source.file;

        BitmapFactory.Options info = new BitmapFactory.Options();
        // The first pass reads only the dimensions and MIME type, without decoding pixels.
        info.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getAbsolutePath(), info);

        Size size = info.outMimeType == null? null: new Size(info.outWidth, info.outHeight);
        // A missing MIME type means the file did not decode as an image, and null is returned.
        if (size == null)
            return null;

        Orientation orientation = readExifOrientation(source.file);
        if (orientation == null) orientation = readOrientationFromUri(context, uri);
        if (orientation == null) orientation = Orientation.top;

        Bitmap bitmap = null;
        File tmp = source.file;

        // A 1080x1920 display gives a 2160x3840 target.
        Size firstTarget = new Size(targetSize.width * 2f, targetSize.height * 2f);
        int sampleSize = size.computeSampleSize(firstTarget);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(tmp.getAbsolutePath(), opts);

        // The real decoded size is read back, since it can differ from the bounds divided by the
        // sample size.
        Size bitmapSize = new Size(bitmap.getWidth(), bitmap.getHeight());
        // Quarter turns swap the sides, so a 2000x1500 image rotated right needs a 1500x2000
        // canvas.
        Size targetSize = (orientation == Orientation.right || orientation == Orientation.left)?
                new Size((int)bitmapSize.height, (int)bitmapSize.width): bitmapSize;

        Bitmap temp = Bitmap.createBitmap((int)targetSize.width, (int)targetSize.height, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha, and the white fill shows wherever the drawn image does not cover.
        temp.eraseColor(Color.WHITE);

        Canvas c = new Canvas(temp);
        // Rotates the decoded image onto the canvas according to its orientation
        Matrix matrix = null;
        switch (orientation)
        {
            case top: matrix = new Matrix(); break;
            case right: matrix = MatrixUtils.matrixFromPoints(new float[]{0, 0, 0, (int)bitmapSize.height, (int)bitmapSize.height, 0, 0, 0}); break;
            case bottom: matrix = MatrixUtils.matrixFromPoints(new float[]{0, 0, (int)bitmapSize.width, 0, (int)bitmapSize.width, (int)bitmapSize.height, 0, (int)bitmapSize.height}); break;
            case left: matrix = MatrixUtils.matrixFromPoints(new float[]{0, 0, (int)bitmapSize.width, 0, 0, (int)bitmapSize.width, 0, 0}); break;
        }

        c.drawBitmap(bitmap, matrix, new Paint());

        // The rotated copy is returned instead of the decoded bitmap.
        bitmap = temp;

        return bitmap;
    }

    // endregion

    // region Source
    
    public class Source
    {
        /**
         * With private constructors, sources are only created inside ImageResolver, and as inner
         * classes each needs an ImageResolver instance.
         */
        private Source() { }
    }

    public final class FileSource extends Source
    {
        File file;
        private FileSource(File file) { this.file = file; }
    }

    public final class UriSource extends Source
    {
        public Uri uri;
        private UriSource(Uri uri) { this.uri = uri; }
    }

    public final class UrlSource extends Source
    {
        public URL url;
        private UrlSource(URL url) { this.url = url; }
    }
    
    // endregion

    public final boolean hasContent()
    {
        // Returns true only when the provider opens a stream for uri. The stream is closed right
        // away, and any exception yields false.
        try
        {
            ContentResolver resolver = context.getContentResolver();
            InputStream fin = resolver.openInputStream(uri);
            if (fin != null)
            {
                fin.close();
                return true;
            }
        }
        catch (Throwable ignored) { }
        return false;
    }

    /**
     * Reads the MediaStore DATA column of the first row and returns null when there is no cursor,
     * no row, or an exception.
     */
    public final String getFilePath()
    {
        Cursor cursor = null;
        try
        {
            String[] cols = new String[]{MediaStore.Images.Media.DATA };

            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, cols, null, null, null);
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) { cursor.close(); return null; }
            int idx = cursor.getColumnIndex(cols[0]);
            String result = cursor.getString(idx);
            cursor.close();

            // A path equal to the uri string itself is reported as null.
            return result == null || !result.equals(uri.toString()) ? result : null;
        }
        catch (Exception ignored) { if (cursor != null) cursor.close(); return null; }
    }

    public static void deleteFile(File file) {
       // Prints the boolean result of the delete to standard output.
       System.out.println(file.delete());
    }
}
