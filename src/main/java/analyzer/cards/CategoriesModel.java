/*
 * Holds the state for the categories card: storage space for a URI, per-type sizes and counts,
 * vault and APK sizes, a loading flag, and a list of AnalyzerCard items. The constructor and reset
 * re-read storage space and mark each default type as unknown with -1. getRemainingSize turns
 * those sizes into the used space not covered by any category. A single static blink animation is
 * shared by every view that setLoadingAnimation marks as loading. clone gives the copy its own
 * maps and list, so edits to either model's collections do not affect the other.
 */
package analyzer.cards;

import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.fc_common.library.LibraryType;

import app.backup.FileOps;
import app.storage.volumes.SpaceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CategoriesModel implements Cloneable {
    /**
     * The five library types whose size and count reset marks as unknown.
     */
    public static final List<LibraryType> defaultTypes;
    /**
     * A single instance is shared by all loading views. It fades alpha from 1.0 to 0.5 over 500
     * ms, reverses, and repeats indefinitely.
     */
    public static final AlphaAnimation blinkAnimation;
    public final Uri uri;
    public List<AnalyzerCard> items;
    @NonNull
    public SpaceInfo storageInfo;
    public Map<LibraryType, Long> sizesByType;

    public Map<LibraryType, Integer> countsByType;
    public long vaultSize;
    /** Files counted in the vault, reported with vaultSize. */
    public int vaultCount;
    public boolean loading;
    public long apkCategorySize;
    public long audioSize;
    public long archiveSize;
    public long videoSize;
    public long documentSize;
    public long imageSize;

    static {
        defaultTypes = Collections.unmodifiableList(Arrays.asList(new LibraryType[]{
                LibraryType.audio, LibraryType.archive, LibraryType.video,
                LibraryType.document, LibraryType.image
        }));
        blinkAnimation = new AlphaAnimation(1.0F, 0.5F);

        blinkAnimation.setInterpolator(new FastOutSlowInInterpolator());
        blinkAnimation.setDuration(500);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
    }

    public CategoriesModel(Uri uri) {
        items = new ArrayList<>();
        sizesByType = new EnumMap<>(LibraryType.class);
        countsByType = new EnumMap<>(LibraryType.class);
        // Starts in the loading state; callers clear the flag once sizes are filled in.
        loading = true;

        this.uri = uri;
        storageInfo = FileOps.getStorageSpace(uri);

        reset();
    }

    /**
     * Alpha is set to 1 before starting so the fade always begins from fully opaque; passing false
     * only clears the animation.
     */
    public static void setLoadingAnimation(View v, boolean loading) {
        if (loading) {
            v.setAlpha(1.0f);
            v.startAnimation(blinkAnimation);
        } else {
            v.clearAnimation();
        }
    }

    @Override
    @NonNull
    public CategoriesModel clone() {
        try {
            // Object.clone copies fields shallowly, so the maps and list are replaced with copies;
            // the AnalyzerCard objects and storageInfo stay shared.
            CategoriesModel clone = (CategoriesModel) super.clone();
            clone.sizesByType = new EnumMap<>(sizesByType);
            clone.countsByType = new EnumMap<>(countsByType);
            clone.items = new ArrayList<>(items);
            return clone;
        } catch (CloneNotSupportedException e) {
            // Not reached in practice, since the class implements Cloneable.
            return null;
        }
    }

    /**
     * Any negative size means a type is still unknown, so -1 is returned. For example, with used
     * 10000 and sizes 3000 and 2000, the result is 5000.
     */
    public long getRemainingSize() {
        long sum = 0;
        for (Map.Entry<LibraryType, Long> entry : sizesByType.entrySet()) {
            if (entry.getValue() < 0) {
                return -1;
            }
            sum += entry.getValue();
        }
        return storageInfo.used - sum;
    }

    /**
     * The slot is set to null rather than removed, so the other items keep their indexes. Matching
     * uses equals, and LargestFoldersItem treats any two instances as equal.
     */
    public boolean removeItem(AnalyzerCard item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, null);
            return true;
        }
        return false;
    }

    /**
     * Only the default types are set back to -1; other keys already in the maps keep their values.
     */
    public void reset() {
        storageInfo = FileOps.getStorageSpace(uri);

        vaultSize = 0;
        vaultCount = 0;
        audioSize = 0;
        archiveSize = 0;
        videoSize = 0;
        documentSize = 0;
        apkCategorySize = 0;
        imageSize = 0;

        for (LibraryType lt : defaultTypes) {
            sizesByType.put(lt, -1L);
            countsByType.put(lt, -1);
        }


    }


    /**
     * An item equal to an existing one replaces it in place, keeping its position; otherwise the
     * item is appended.
     */
    public void putItem(AnalyzerCard item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.set(index, item);
        } else {
            items.add(item);
        }
    }
}
