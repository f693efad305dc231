package app.imageviewer;

import com.fenlerel.fc_common.imageviewer.ImageFragment;

import e.d.a.l.j.e.b;
import e.d.a.p.c_2;

/**
 * Keeps the ImageFragment it was built for. It declares no methods of its own.
 */
public class TemplateResolver implements c_2<ImageModel, b> {
    public final ImageFragment fragment;

    public TemplateResolver(ImageFragment fragment) {
        this.fragment = fragment;
    }
}
