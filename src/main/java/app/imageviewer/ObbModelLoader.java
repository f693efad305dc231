package app.imageviewer;

import android.content.Context;

import e.d.a.l.g.c_2;
import e.d.a.l.i.k_2;
import e.d.a.l.i.l_2;

import java.io.InputStream;

public class ObbModelLoader implements k_2 {
    @Override
    public c_2 a(Object model, int width, int height) {
        // The model must be an ImageModel, or the cast throws ClassCastException. Width and height
        // are ignored.
        ImageModel imageModel = (ImageModel) model;
        return new ObbDataFetcher(imageModel);
    }

    public static class Factory implements l_2<ImageModel, InputStream> {
        @Override
        public k_2<ImageModel, InputStream> b(Context context, e.d.a.l.i.b multiFactory) {
            // Each call builds a new loader. The factory holds no state.
            return new ObbModelLoader();
        }

        @Override
        public void a() {
        }
    }
}
