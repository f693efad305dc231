package com.fenlerel.fc_common.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.helpers.AppHelpers;
import app.backup.FileOps;
import app.imageviewer.ImageFragmentHolder;
import app.imageviewer.ImageModel;
import app.tasks.VoidTask;

import e.d.a.e_2;
import e.d.a.l.f_2;
import e.d.a.l.i.k_2;
import e.d.a.l.j.c_2;
import e.d.a.m.j_2;

import java.io.InputStream;
import java.util.List;

import p.a.a.a.d_2;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the single image named by the "uri" argument, loaded through Glide.
 */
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
      // The fragment must be created with arguments that contain "uri".
      this.uri = (Uri)this.getArguments().getParcelable("uri");
      int[] maxTextureSize = new int[1];
      // GL_MAX_TEXTURE_SIZE; 4096 is used when the driver reports nothing
      GLES10.glGetIntegerv(3379, maxTextureSize, 0);
      // Keeps a 5% margin below the texture limit, e.g. 4096 * 0.95 = 3891.
      if (maxTextureSize[0] <= 0) {
         this.maxImageSize = (int)((double)4096 * 0.95);
      } else {
         this.maxImageSize = (int)((double)maxTextureSize[0] * 0.95);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      FragmentActivity activity = this.getLifecycleActivity();
      if (activity instanceof ImageViewActivity) {
         // 8 is View.GONE. The activity's spinner is hidden because this fragment shows its own.
         View v = ((ImageViewActivity)activity).progressBar;
         v.setVisibility(8);
      }

      View view = inflater.inflate(R.layout.image_viewer_fragment, container, false);
      this.rootLayout = (RelativeLayout)view.findViewById(R.id.image_viewer_fragment_relative);
      d_2 attacher = (this.photoView = (PhotoView)view.findViewById(R.id.image_fragment_view)).L;
      d_2.d(1.0F, 4.0F, 16.0F);
      attacher.P = 1.0F;
      attacher.Q = 4.0F;
      attacher.R = 16.0F;
      this.noImageText = (TextView)view.findViewById(R.id.text_view_no_image_fragment);
      this.progressBar = (ProgressBar)view.findViewById(R.id.progress_bar_image_view);
      (new VoidTask() {
         // -1 means no timestamp was read. The task runs on MyModule's single thread, so it queues
         // behind other work there.
         long timestamp = -1L;

         public void doInBackground() {
            try {
               this.timestamp = FileOps.getEntry(ImageFragment.this.uri, null).getTimestamp();
            } catch (Throwable ignored) {
               // the current time is used as the cache signature instead
            }

         }

         public void onPostExecute() {
            // The task can finish after the fragment is detached, in which case nothing is loaded.
            if (ImageFragment.this.isAdded()) {
               if (this.timestamp == -1L) {
                  // The current time gives a new signature on every load, so no earlier cached
                  // copy is matched.
                  this.timestamp = System.currentTimeMillis();
               }

               ImageFragment.this.loadPhoto(this.timestamp);
            }
         }
      }).executeOnExecutor(MyModule.DISK_CACHE_SERVICE, new Void[0]);
      View.OnClickListener clickListener = new View.OnClickListener() {
         public void onClick(View v) {
            // 0 is View.VISIBLE. A tap toggles the system UI only while the no-image text is
            // hidden, and only inside ImageViewActivity.
            if (ImageFragment.this.noImageText.getVisibility() != 0 && ImageFragment.this.getLifecycleActivity() instanceof ImageViewActivity) {
               ((ImageViewActivity)ImageFragment.this.getLifecycleActivity()).toggleSystemUi();
            }

         }
      };
      this.rootLayout.setOnClickListener(clickListener);
      this.noImageText.setOnClickListener(clickListener);
      this.photoView.setOnViewTapListener(new d_2.h_2() {});
      return view;
   }

   private void loadPhoto(long lastModified) {
      Context context = this.getContext();
      e.d.a.h_2 requestManager = j_2.L.a(context);
      ImageModel model = new ImageModel(this.uri);
      k_2 streamLoader = e_2.b(ImageModel.class, InputStream.class, requestManager.a);
      k_2 fileDescriptorLoader = e_2.b(ImageModel.class, ParcelFileDescriptor.class, requestManager.a);
      // At least one loader must be registered for ImageModel. MyModule registers the InputStream
      // one.
      if (streamLoader == null && fileDescriptorLoader == null) {
         throw new IllegalArgumentException("Unknown type " + String.valueOf(ImageModel.class)
               + ". You must provide a Model of a type for which there is a registered ModelLoader, if you are using a custom model, you must first call Glide#register with a ModelLoaderFactory for your custom model class");
      }

      Class modelClass = ImageModel.class;
      e.d.a.h_2.a optionsApplier = requestManager.e_3;
      e.d.a.b requestBuilder = new e.d.a.b(modelClass, streamLoader, fileDescriptorLoader, requestManager.a, requestManager.d, requestManager.c, requestManager.b, optionsApplier);
      requestBuilder.R = model;
      requestBuilder.T = true;
      requestBuilder.X = false;
      // SOURCE caches the original file data on disk.
      requestBuilder.b0 = DiskCacheStrategy.SOURCE;
      requestBuilder.f(new f_2[]{(c_2) c_2.a});
      // the file's timestamp invalidates the cached image once the file changes
      requestBuilder.S = new e.d.a.q.b(AppHelpers.concatLong("", lastModified));
      requestBuilder.U = new ImageFragmentHolder(this);
      PhotoView view = this.photoView;
      e.d.a.r.h_2.a();
      if (view == null) {
         throw new IllegalArgumentException("You must pass in a non null View");
      }

      if (!requestBuilder.d0 && view.getScaleType() != null) {
         switch (view.getScaleType()) {
            case CENTER_CROP:
               requestBuilder.g();
               break;
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
               requestBuilder.h();
               break;
            default:
               break;
         }
      }

      Class transcodeClass = requestBuilder.N;
      e.d.a.p.g.e_2 target;
      // The target type follows the transcode class. Any other class throws.
      if (e.d.a.l.j.e.b.class.isAssignableFrom(transcodeClass)) {
         target = new e.d.a.p.g.d_2(view);
      } else if (Bitmap.class.equals(transcodeClass)) {
         target = new e.d.a.p.g.b(view);
      } else {
         if (!Drawable.class.isAssignableFrom(transcodeClass)) {
            throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                  + ", try .as*(Class).transcode(ResourceTranscoder)");
         }
         target = new e.d.a.p.g.c_2(view);
      }

      requestBuilder.b(target);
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
      // This fragment has no locations to report.
      return null;
   }
}
