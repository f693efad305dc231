/*
 * Sets a file as the device wallpaper by one of two routes. On Android KitKat and later,
 * setWallpaper resolves the entry's Uri in the background and passes the system crop-and-set
 * screen to the caller's launcher. If building or starting that screen throws, or on older
 * versions, setWallpaperStream reads the entry's content and hands it to WallpaperManager on a
 * pool thread. Failures show a short toast, and a launcher that also implements ResultCallback2 is
 * told the outcome of the stream route.
 */
package com.fenlerel.libfilemng.fragment;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.libfilemng.AppResources.StringIds;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.office.exceptions.CanceledException;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.util.IoUtils;
import com.fenlerel.worker.ValueTask;

import java.io.IOException;
import java.io.InputStream;

public final class WallpaperUtils
{
    /**
     * Lets the caller start the crop screen from its own activity or fragment, so the result comes
     * back to it under request code 6699.
     */
    public interface ActivityLauncher
    {
        void startActivityForResult(Intent intent, int requestCode);
    }
    /**
     * Told whether the stream route set the wallpaper; it is not called when the crop screen is
     * launched.
     */
    public interface ResultCallback2
    {
        void onResult(boolean ok);
    }
    public static void setWallpaper(final ActivityLauncher launcher, final Uri uri, final IListEntry entry)
    {
        final ResultCallback2 callback;
        // The launcher doubles as the result listener only when it implements ResultCallback2;
        // otherwise the stream route reports nothing beyond its toast.
        if (launcher instanceof ResultCallback2)
            callback = (ResultCallback2)launcher;
        else
            callback = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            UriOps.UriCallback uriCallback =
                    new UriOps.UriCallback()
                    {
                        @Override
                        @TargetApi(Build.VERSION_CODES.KITKAT)
                        public final void onUriResolved(Uri uri)
                        {
                            // This uri is the resolved one and shadows the method parameter. Null
                            // means resolution gave no usable Uri, so the user gets the error
                            // toast and no fallback runs.
                            if (uri == null)
                            {
                                Toast.makeText(
                                        BaseApplication.get(),
                                        StringIds.dropbox_stderr, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                try {
                                    final Intent i =
                                            WallpaperManager.getInstance(BaseApplication.get()).
                                                    getCropAndSetWallpaperIntent(uri);
                                    launcher.startActivityForResult(i, 6699);
                                }
                                catch (Throwable e)
                                {
                                    // Any failure while getting or launching the crop intent, for
                                    // instance when no activity handles it, falls back to writing
                                    // the content stream directly.
                                    setWallpaperStream(entry, callback);
                                }
                            }
                        }
                    };
            UriOps.resolveInBackground(uri, entry, uriCallback);
        }
        else
            setWallpaperStream(entry, callback);
    }
    static void setWallpaperStream(final IListEntry entry, final ResultCallback2 callback)
    {
        new ValueTask()
                {
                    @Override
                    protected final Object compute()
                    {
                        InputStream in = null;
                        try
                        {
                            in = entry.getContentStream();
                            // Runs inside compute on the pool thread, so the read and decode stay
                            // off the calling thread.
                            WallpaperManager.getInstance(BaseApplication.get()).setStream(in);
                            return true;
                        } catch (CanceledException e)
                        {
                            // reported in onPostExecute
                        }
                        catch (IOException e)
                        {
                            // reported in onPostExecute
                        }
                        finally
                        {
                            // Closes the stream after success and after each caught failure alike.
                            IoUtils.closeStream(in);
                        }
                        return false;
                    }

                    @Override protected final void onPostExecute(Object result)
                    {
                        // compute returns only true or false on every path shown, so the unboxing
                        // below always has a value.
                        Boolean ok = (Boolean) result;
                        if (!ok)
                            Toast.makeText(
                                    BaseApplication.get(),
                                    StringIds.dropbox_stderr, Toast.LENGTH_SHORT).show();
                        // The callback runs after any failure toast has been shown.
                        if (callback != null)
                            callback.onResult(ok);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
