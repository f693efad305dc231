/*
 * Shows one image from the "uri" argument in a zoomable PhotoView. onCreate reads the URI and caps
 * the image size at 95% of the GL maximum texture size. onCreateView builds the views, then a task
 * on MyModule.DISK_CACHE_SERVICE reads the file's timestamp off the main thread, and onPostExecute
 * hands it to loadPhoto as Glide's cache signature. Taps on the layout, the no-image text and the
 * photo all go to one shared listener.
 */
package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.helpers.AppHelpers;
import app.backup.FileOps;
import app.imageviewer.TemplateResolver;
import app.imageviewer.ImageModel;
import app.tasks.VoidTask;


import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageFragment extends BasicDirFragment {
   public static final int DEFAULT_POSITION = 0;
   public RelativeLayout rootLayout;
   public PhotoView photoView;
   public TextView noImageText;
   public ProgressBar progressBar;
   public Uri uri;
   public int maxImageSize;

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needs the fragment to be created with an arguments bundle, or getArguments returns null
      // and this line throws.
      this.uri = this.getArguments().getParcelable("uri");
      int[] maxTextureSize = new int[1];
      // 4096 is used when the driver reports nothing
      GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
      // A reported 8192 gives (int)(8192 * 0.95) = 7782, and the fallback gives (int)(4096 * 0.95)
      // = 3891.
      if (maxTextureSize[0] <= 0) {
         this.maxImageSize = (int)(4096 * 0.95);
      } else {
         this.maxImageSize = (int)(maxTextureSize[0] * 0.95);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FragmentActivity activity = this.getLifecycleActivity();
      if (activity instanceof ImageViewActivity) {
         // The activity's spinner is hidden because this fragment shows its own.
         ((ImageViewActivity)activity).progressBar.setVisibility(View.GONE);
      }

      View view = inflater.inflate(R.layout.image_viewer_fragment, container, false);
      this.rootLayout = view.findViewById(R.id.image_viewer_fragment_relative);
      this.photoView = view.findViewById(R.id.image_fragment_view);
      this.photoView.setMaximumScale(16.0F);
      this.photoView.setMediumScale(4.0F);
      this.photoView.setMinimumScale(1.0F);
      this.noImageText = view.findViewById(R.id.text_view_no_image_fragment);
      this.progressBar = view.findViewById(R.id.progress_bar_image_view);
      (new VoidTask() {
         // -1 marks that no timestamp was read, so onPostExecute knows to replace it; a file whose
         // real timestamp is -1 is treated the same way.
         long timestamp = -1L;

         public void doInBackground() {
            try {
               this.timestamp = FileOps.getEntry(ImageFragment.this.uri, null).getTimestamp();
            } catch (Throwable ignored) {
               // the current time is used as the cache signature instead
            }

         }

         public void onPostExecute() {
            // The fragment may have been removed while the background read ran, and then no load
            // is started.
            if (ImageFragment.this.isAdded()) {
               if (this.timestamp == -1L) {
                  this.timestamp = System.currentTimeMillis();
               }

               // Runs only after the timestamp is known, because the signature must be fixed
               // before the request starts.
               ImageFragment.this.loadPhoto(this.timestamp);
            }
         }
      }).executeOnExecutor(MyModule.DISK_CACHE_SERVICE);
      final View.OnClickListener clickListener = new View.OnClickListener() {
         public void onClick(View v) {
            // A tap toggles the system UI only while the no-image text is hidden, and only inside
            // ImageViewActivity.
            if (ImageFragment.this.noImageText.getVisibility() != View.VISIBLE && ImageFragment.this.getLifecycleActivity() instanceof ImageViewActivity) {
               ((ImageViewActivity)ImageFragment.this.getLifecycleActivity()).toggleSystemUi();
            }

         }
      };
      this.rootLayout.setOnClickListener(clickListener);
      this.noImageText.setOnClickListener(clickListener);
      // PhotoView reports taps on the image through its own tap listener, so they are forwarded to
      // the shared click handler to behave like taps elsewhere.
      this.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
         public void onViewTap(View v, float x, float y) {
            clickListener.onClick(v);
         }
      });
      return view;
   }

   /**
    * lastModified only shapes the cache key; the same file with a new timestamp bypasses the
    * earlier cached data.
    */
   private void loadPhoto(long lastModified) {
      Glide.with(this)
            .load(new ImageModel(this.uri))
            // DATA caches the original file data on disk.
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontTransform()
            // the file's timestamp invalidates the cached image once the file changes
            .signature(new ObjectKey(AppHelpers.concatLong("", lastModified)))
            .listener(new TemplateResolver(this))
            .into(this.photoView);
   }

   @Override
   public void reloadContent() {
   }

   @Override
   public void updateViews() {
   }

   @Override
   @Nullable
   public List<LocationInfo> getLocations() {
      // This fragment reports no locations, so callers get null rather than an empty list.
      return null;
   }
}
