/*
 * Models a single thumbnail cell and binds lists of them into square grid cells. A cell shows a
 * file's bitmap, or its type icon and name, or a blinking skeleton when it has no file name. A
 * positive extraCount overlays a shade with a "+N" label.
 */
package analyzer.cards;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;

import app.helpers.AppHelpers;
import app.backup.ThemeHelper;
import app.files.FileUtils2;

import java.io.File;
import java.util.List;

public class FileThumbnail implements Cloneable {
    @Nullable
    public Bitmap thumbnail;
    
    public final String fileName;
    
    public int extraCount;
    
    public final int defaultIcon;


    /**
     * Names starting with a dot keep their full name, and other names lose their extension:
     * "photo.jpg" shows as "photo" and ".nomedia" stays as is. The icon always comes from the
     * extension of the full name.
     */
    public FileThumbnail(File file) {
        String name = file.getName();

        if (!name.startsWith(".")) {
            fileName = FileUtils2.getFileNameWithoutExtension(name);

        } else {

            fileName = name;
        }

        defaultIcon = FileUtils2.getMimeIcon(FileUtils2.getFileExtension(file.getName()));
    }


    /**
     * This is a shallow copy, so the bitmap is shared; on failure the error is logged and null is
     * returned.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileThumbnail clone = null;
        try {
            clone = (FileThumbnail) super.clone();
        } catch (CloneNotSupportedException e) {
            Debug.logException(e);
        }
        return clone;
    }

    /**
     * Leaves fileName null, which the adapter treats as a loading placeholder.
     */
    public FileThumbnail(int defaultIcon) {
        this.fileName = null;
        this.defaultIcon = defaultIcon;
    }

    /**
     * thumbSize must be set before any view holders are created, since it fixes both cell
     * dimensions.
     */
    public static class ThumbnailAdapter extends RecyclerView.Adapter {
        public int thumbSize;
        public List<FileThumbnail> items;

        public ThumbnailAdapter() {
            // Ids are the positions, so a given position always reports the same id.
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return Debug.checkSilently(items == null) ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder th = (ThumbnailHolder) holder;
            FileThumbnail thumbnail = items.get(position);
            // The blink starts on every bind and is stopped below for named items, so only
            // placeholders keep blinking on reused holders.
            CategoriesModel.setLoadingAnimation(th.image, true);
            if (thumbnail.thumbnail == null) {
                int resourceId = thumbnail.defaultIcon;
                // Placeholders get the theme's skeleton drawable instead of the file-type icon.
                if (thumbnail.fileName == null) {
                    resourceId = ThemeHelper.isLightTheme(th.itemView.getContext())? R.drawable.skeleton_solid_drawable:R.drawable.skeleton_solid_drawable_dark;

                }

                th.image.setImageResource(resourceId);
                // The name shows only for a real file with no extra count, since the "+N" overlay
                // covers that cell.
                if (thumbnail.extraCount == 0 && thumbnail.fileName != null) {
                    th.filename.setVisibility(View.VISIBLE);
                    th.filename.setText(thumbnail.fileName);
                } else {
                    th.filename.setVisibility(View.GONE);
                }
            } else {
                th.filename.setVisibility(View.GONE);
                th.image.setImageBitmap(thumbnail.thumbnail);
            }

            if (thumbnail.fileName != null) {
                CategoriesModel.setLoadingAnimation(th.image, false);
            }

            if (thumbnail.extraCount > 0) {
                th.shade.setVisibility(View.VISIBLE);
                th.countText.setVisibility(View.VISIBLE);
                // For example, an extraCount of 5 shows "+5".
                th.countText.setText(AppHelpers.newBuilder("+").append(thumbnail.extraCount).toString());
            } else {
                th.shade.setVisibility(View.GONE);
                th.countText.setVisibility(View.GONE);

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.analyzer2_file_thumbnail, parent, false);

            ViewGroup.LayoutParams params = inflatedView.getLayoutParams();
            // The cell is made square at thumbSize on both sides.
            params.height = params.width = thumbSize;
            inflatedView.setLayoutParams(params);
            return new ThumbnailHolder(inflatedView);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView filename;
        public TextView countText;
        public View shade;

        public ThumbnailHolder(View v) {
            super(v);
            image = (ImageView) itemView.findViewById(R.id.analyzer_thumbnail_image);
            filename = itemView.findViewById(R.id.analyzer_thumbnail_filename);
            countText = itemView.findViewById(R.id.more_count);
            shade = itemView.findViewById(R.id.thumb_shade);


            // In the premium overlay, the image and the name split the height equally and the name
            // is kept to one line.
            if (VersionCompatibilityUtils.isPremiumOverlay()) {
                ((LinearLayout.LayoutParams) image.getLayoutParams()).weight = 1.0f;
                ((LinearLayout.LayoutParams) image.getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams) filename.getLayoutParams()).weight = 1.0f;
                ((LinearLayout.LayoutParams) filename.getLayoutParams()).height = 0;
                filename.setMaxLines(1);
            }
        }
    }
}
