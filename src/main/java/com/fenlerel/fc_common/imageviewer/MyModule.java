package com.fenlerel.fc_common.imageviewer;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

import app.imageviewer.ImageModel;
import app.imageviewer.ObbModelLoader;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Glide module that sets decode options and registers the loader for ImageModel. Glide finds it
 * through its meta-data entry in the manifest.
 */
public class MyModule implements GlideModule {
   // Single thread for the image fragments' background tasks
   public static final ExecutorService DISK_CACHE_SERVICE = Executors.newSingleThreadExecutor();

   @Override
   public void applyOptions(@NonNull final Context context, @NonNull final GlideBuilder builder) {
      // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
      // dropping alpha.
      builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
   }

   @Override
   public void registerComponents(@NonNull final Context context, @NonNull final Glide glide, @NonNull final Registry registry) {
      // Without this loader ImageFragment.loadPhoto fails for ImageModel.
      registry.append(ImageModel.class, InputStream.class, new ObbModelLoader.Factory());
   }
}
