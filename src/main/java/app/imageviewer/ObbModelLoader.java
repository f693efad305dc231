/*
 * Glide model loader that turns an ImageModel into an InputStream load keyed by its URI string and
 * fetched by ObbDataFetcher. handles accepts every ImageModel, so no model is passed on to another
 * loader. The Factory builds a new loader on each call.
 */
package app.imageviewer;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ObbModelLoader implements ModelLoader<ImageModel, InputStream> {
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ImageModel imageModel, int width, int height, @NonNull Options options) {
        // Width and height are ignored. The URI string is the cache key, so equal URIs share it.
        return new LoadData<>(new ObjectKey(imageModel.uri.toString()), new ObbDataFetcher(imageModel));
    }

    @Override
    public boolean handles(@NonNull ImageModel imageModel) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<ImageModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<ImageModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // multiFactory is not used; the loader holds no state.
            return new ObbModelLoader();
        }

        /**
         * Nothing to release, since build keeps no reference to what it creates.
         */
        @Override
        public void teardown() {
        }
    }
}
