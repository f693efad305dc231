package app.imageviewer;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlerel.fc_common.imageviewer.ImageFragment;

/**
 * Glide listener of one ImageFragment's photo load: the fragment's spinner goes away when the
 * load ends, and a failed load shows the fragment's no-image text instead of the photo.
 */
public class TemplateResolver implements RequestListener<Drawable> {
    public final ImageFragment fragment;

    public TemplateResolver(ImageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (fragment.progressBar != null)
            fragment.progressBar.setVisibility(View.GONE);
        if (fragment.noImageText != null)
            fragment.noImageText.setVisibility(View.VISIBLE);
        // false lets Glide go on and set the error placeholder, of which there is none.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (fragment.progressBar != null)
            fragment.progressBar.setVisibility(View.GONE);
        if (fragment.noImageText != null)
            fragment.noImageText.setVisibility(View.GONE);
        return false;
    }
}
