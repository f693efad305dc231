/*
 * Shows one image, given as a Uri in the fragment arguments, in a zoomable PhotoView. When the
 * view is created, a background task reads the file's modified time. Back on the fragment, that
 * time keys a Glide load into the PhotoView. The load's callbacks hide the progress bar and either
 * clear or fill the error text. Taps on the layout, the error text or the image toggle the system
 * UI when the host is an ImageViewActivity.
 */
package com.fenlerel.libfilemng.fragment.imageviewer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlerel.libfilemng.fragment.BasicDirFragment;
import com.fenlerel.libfilemng.fragment.UriKey;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.worker.SimpleTask;

import java.net.UnknownHostException;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageFragment extends BasicDirFragment {

    /**
     * Bundle key shared by newInstance, which writes the Uri, and onCreate, which reads it back.
     */
    private static String uriArgKey = "uri";

    static String TAG = "ImageFragment";

    private Uri uri;

    private RelativeLayout imageViewerRelativeLayout;
    private PhotoView photoView;
    TextView noImageTextView;
    ProgressBar progressBar;

    /**
     * Keeping the Uri in the arguments rather than a field lets Android restore it when it
     * recreates the fragment.
     */
    public static ImageFragment newInstance(Uri uri) {

        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(uriArgKey, uri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so uri is set before ModifiedTimeTask reads it.
        uri = getArguments().getParcelable(uriArgKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        int resource = AppResources.Ids.image_viewer_fragment;

        View view = inflater.inflate(resource, container, false);
        imageViewerRelativeLayout = (RelativeLayout)view.findViewById(AppResources.MenuIds.image_viewer_fragment_relative);
        photoView = (PhotoView)view.findViewById(AppResources.MenuIds.image_fragment_view);
        noImageTextView = (TextView) view.findViewById(AppResources.MenuIds.text_view_no_image_fragment);
        progressBar = (ProgressBar) view.findViewById(AppResources.MenuIds.progress_bar_image_view);

        // A new task starts each time the view is created. The image request is built only after
        // the timestamp lookup ends, because the timestamp is part of the request.
        new ModifiedTimeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the error text is visible, taps on the layout or the text leave the system
                // UI alone.
                if (noImageTextView.getVisibility() != View.VISIBLE) {
                    if (getActivity() instanceof ImageViewActivity)
                        ((ImageViewActivity) getActivity()).toggleSystemUi();
                }
            }
        };

        imageViewerRelativeLayout.setOnClickListener(listener);
        noImageTextView.setOnClickListener(listener);

        // Taps on the image go through PhotoView's own tap listener. This path toggles the system
        // UI with no check on the error text.
        photoView.setOnViewTapListener(new uk.co.senab.photoview.d.g() {
            @Override
            public void a() {

                if (getActivity() instanceof ImageViewActivity)
                    ((ImageViewActivity) getActivity()).toggleSystemUi();
            }
        });

        return view;
    }

    class ModifiedTimeTask extends SimpleTask{
        /**
         * -1 marks a timestamp that could not be read.
         */
        long modifiedTime = -1;

        @Override
        protected void runInBackground() {

            try {
                // Catching Throwable also covers a null entry, which throws NullPointerException
                // here, so any failure leaves modifiedTime at -1.
                modifiedTime = UriOps.getEntry(uri, null).getTimestamp();
            } catch (Throwable ignore) {}
        }

        @Override
        protected void onFinished() {

            // The fragment may have been detached while the lookup ran, so nothing touches its
            // views unless it is still added.
            if (ImageFragment.this.isAdded()) {

                // Without a real timestamp, the key becomes the current time. Two loads a second
                // apart then get keys such as "1000" and "2000", so a stored copy is never matched
                // and the file is loaded again.
                if (modifiedTime == -1)
                    modifiedTime = System.currentTimeMillis();

                g_2 requestManager = e_2.a(ImageFragment.this);
                ImageUriModel model = new ImageUriModel(uri);
                Class modelClass = g_2.a(model);
                l primaryLoader = e_2.a(modelClass, requestManager.a);
                l secondaryLoader = e_2.b(modelClass, requestManager.a);
                // A null modelClass skips this check. A known class with neither loader fails at
                // once, before any request is built.
                if (modelClass != null && primaryLoader == null && secondaryLoader == null) {
                    throw new IllegalArgumentException("Unknown type " + modelClass
                            + ". You must provide a Model of a type for which there is a registered ModelLoader, if you are using a custom model, you must first call Glide#register with a ModelLoaderFactory for your custom model class");
                }

                // The modification time is used as the cache signature so that changed files get reloaded
                ((b_2) ((b_2) new b_2<>(modelClass, primaryLoader, secondaryLoader, requestManager.a, requestManager.d,
                        requestManager.c, requestManager.b, requestManager.e)).a(model))
                        .a(true)
                        .a(DiskCacheStrategy.SOURCE)
                        .a(new com.bumptech.glide.f.b(String.valueOf(modifiedTime)))
                        .a(new com.bumptech.glide.request.c<ImageUriModel, com.bumptech.glide.load.resource.a.b>() {
                    // Failure path: the progress bar is swapped for the error text.
                    // UnknownHostException gets the no-network message, and any other error gets
                    // the generic text plus a log line if it has a message.
                    @Override
                    public boolean a(Exception e) {

                        progressBar.setVisibility(View.GONE);
                        noImageTextView.setVisibility(View.VISIBLE);

                        if (e instanceof UnknownHostException)
                            noImageTextView.setText(AppResources.StringIds.error_no_network);
                        else {
                            noImageTextView.setText(AppResources.StringIds.image_not_loaded_text);
                            if (e != null) {
                                String errorMessage = e.getMessage();
                                if (errorMessage != null) Log.e(TAG, errorMessage);
                            }
                        }

                        return false;
                    }

                    // Success path: both the progress bar and the error text are hidden, so only
                    // the image stays visible.
                    @Override
                    public boolean a() {

                        progressBar.setVisibility(View.GONE);
                        noImageTextView.setVisibility(View.GONE);
                        return false;
                    }
                }).a(photoView);
            }
        }
    }

    /**
     * Nothing to refresh, since the image is loaded once per view creation.
     */
    @Override
    public final void refresh2() {

    }

    /**
     * Returns null, not an empty list, so callers see no path items at all.
     */
    @Override
    public final List<UriKey> getPathItems() {

        return null;
    }
}
