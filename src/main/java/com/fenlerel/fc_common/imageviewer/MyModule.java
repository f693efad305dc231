package com.fenlerel.fc_common.imageviewer;

import android.content.Context;

import com.bumptech.glide.load.DecodeFormat;

import e.d.a.e_2;
import e.d.a.f_2;
import e.d.a.n.a;

import app.imageviewer.ImageModel;
import app.imageviewer.ObbModelLoader;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Glide module that sets decode options and registers the loader for ImageModel.
 */
public class MyModule implements a {
   // Single thread shared by the disk cache and the image fragments' background tasks
   public static final ExecutorService DISK_CACHE_SERVICE = Executors.newSingleThreadExecutor();

   @Override
   public void applyOptions(final Context context, final f_2 builder) {
      // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory but
      // dropping alpha.
      builder.g = DecodeFormat.PREFER_RGB_565;
      builder.f = DISK_CACHE_SERVICE;
   }

   @Override
   public void registerComponents(final Context context, final e_2 glide) {
      // Without this loader ImageFragment.loadPhoto throws for ImageModel.
      glide.e(ImageModel.class, InputStream.class, new ObbModelLoader.Factory());
   }
}
