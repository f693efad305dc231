/*
 * Horizontally scrolling row of crumbs, one per LocationInfo, each followed by a separator except
 * the last; the current crumb is tinted currentColor and the others otherColor. updateLocations
 * either recolors the existing crumbs, when the new path is shorter and matches the start of the
 * shown one, or rebuilds every view. Crumb i sits at container index 2*i, which currentIndex and
 * the tags rely on. onClick casts the listener to BreadCrumbsNavigation and either pops back stack
 * entries to go up or opens each deeper location to go down.
 */
package com.fenlerel.android.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;

import app.about.utils.ActivityUtils;
import com.fenlerel.office.util.DialogUtils;
import app.backup.BreadCrumbsNavigation;
import app.backup.FileOps;
import app.files.Locations;
import app.share.picker.ScrollToEndRunnable;
import app.uri.ZipUris;

import java.util.ArrayList;
import java.util.List;

public class BreadCrumbs extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Holds crumbs and separators alternately; it is the only child of this scroll view.
     */
    public LinearLayout crumbsContainer;
    /**
     * Path the views were built for; null means there is nothing to reuse, so the next update
     * rebuilds.
     */
    public List<LocationInfo> locationInfos;
    /**
     * When true, the next updateLocations drops both the path and all views before doing anything
     * else.
     */
    public boolean needsReset;
    /**
     * Set by setDarkTheme so a rebuild keeps the highlight on crumb currentIndex/2 instead of
     * moving it to the last entry.
     */
    public boolean updateCurrent;
    public int currentColor; //current path color
    public int otherColor; //in-active path color
    /**
     * Container index of the current crumb, so it is twice its path index.
     */
    public int currentIndex;
    /**
     * Used as a path-index bound: entries up to this index may show an icon instead of their name.
     */
    public int phoneLastIconRes;
    public boolean viewsFocusable;

    /**
     * When true, no icons are shown, and a single-entry path gets no trailing separator.
     */
    public boolean tabletToolbar = false;

    public NavigationListener listener;

    public BreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFillViewport(true);
        this.crumbsContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        this.crumbsContainer.setLayoutParams(layoutParams);
        this.addView(crumbsContainer);

        this.currentColor = ContextCompat.getColor(getContext(), R.color.ms_iconColor);
        this.otherColor = ContextCompat.getColor(getContext(), R.color.color_898989_99FFFFFF);

        this.viewsFocusable = true;

        tabletToolbar = DialogUtils.isTablet(getContext(), false);
    }

    public void setBreadCrumbsListener(NavigationListener navigationListener) {
        listener = navigationListener;
    }

    private void setUpAsCurrent(View v) {
        // The current crumb can't be clicked, so navigating to where you already are is avoided.
        v.setClickable(false);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(currentColor);
        } else if (v instanceof ImageView) {
            ActivityUtils.setImageTint((ImageView) v, currentColor, PorterDuff.Mode.SRC_IN);
        }
    }

    private void setUpAsOther(View v) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            textView.setTextColor(otherColor);
            // Clears any underline so only plain text marks an inactive crumb.
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        } else if (v instanceof ImageView) {
            ActivityUtils.setImageTint((ImageView) v, otherColor, PorterDuff.Mode.SRC_IN);
        }
        v.setClickable(true);
    }

    public void setDarkTheme(boolean isDark) {
        if(isDark) {
            currentColor = ContextCompat.getColor(getContext(), R.color.white);
            otherColor =  ContextCompat.getColor(getContext(), R.color.color_80ffffff);
        } else {
            currentColor = ContextCompat.getColor(getContext(), R.color.ms_iconColor);;
            otherColor =  ContextCompat.getColor(getContext(), R.color.color_898989_99FFFFFF);;
        }
        // Clearing locationInfos forces the update below to rebuild with the new colors; if no
        // path was shown yet, nothing is rebuilt.
        List<LocationInfo> locs = getLocationInfos();
        updateCurrent = locs != null;
        locationInfos = null;
        updateLocations(locs);
    }

    public final void updateLocations(List<LocationInfo> newDirPath) {
        if (needsReset) {
            locationInfos = null;
            if (crumbsContainer != null)
                crumbsContainer.removeAllViews();
        }
        needsReset = false;

        // A null path only applies a pending reset and changes nothing else.
        if (newDirPath == null) {
            return;
        }

        boolean same;
        // Reuse is only tried when the new path is strictly shorter than the shown one.
        if (locationInfos == null || newDirPath.size() >= locationInfos.size()) {
            same = false;
        } else {
            // Entries are compared from the deepest one down. All must be equal, so only the old
            // path's beginning is reusable. A zip URI on either side decides the result at the first mismatch.
            int ind = newDirPath.size();
            // Example: old [A,B,C,D], new [A,B] compares index 1 and then 0; any mismatch without
            // a zip URI ends the loop with same false.
            do {
                ind--;
                LocationInfo n1 = newDirPath.get(ind);
                LocationInfo n2 = locationInfos.get(ind);
                same = n1.equals(n2);
                if (!same) {
                    Uri uri1 = n1.uri;
                    Uri uri2 = n2.uri;
                    // Comparison stops at the first zip mismatch, so lower entries are not
                    // checked.
                    if ("zip".equals(uri1.getScheme()) || "zip".equals(uri2.getScheme())) {

                        // zip on either side: compare the normalized roots
                        Uri root1 = !"zip".equals(uri1.getScheme()) ? Locations.normalizeUri(ZipUris.parseZipUri(uri1.toString(), null)) : Locations.normalizeUri(uri1);
                        Uri root2 = !"zip".equals(uri2.getScheme()) ? Locations.normalizeUri(ZipUris.parseZipUri(uri2.toString(), null)) : Locations.normalizeUri(uri2);
                        same = (root1.equals(root2));
                        break;
                    }
                }
            } while (same && ind != 0);
        }

        // Reuse path: locationInfos keeps the longer old path, and crumbs past the new current
        // stay visible and clickable, so onClick can still open them to go forward.
        if (same) {
            final View prevCurr = crumbsContainer.getChildAt(currentIndex);
            setUpAsOther(prevCurr);
            // The separator after the crumb shares its coloring; the last crumb may have none.
            if (currentIndex < crumbsContainer.getChildCount() - 1) {
                final View nextToPrevCurr = crumbsContainer.getChildAt(currentIndex + 1);
                setUpAsOther(nextToPrevCurr);
            }

            // Example: a new path of 2 entries makes crumb index 1 current, at container index 2.
            currentIndex = 2 * (newDirPath.size() - 1);

            final View newCurr = crumbsContainer.getChildAt(currentIndex);
            setUpAsCurrent(newCurr);
            if (currentIndex < crumbsContainer.getChildCount() - 1) {
                final View nextToNewCurr = crumbsContainer.getChildAt(currentIndex + 1);
                setUpAsCurrent(nextToNewCurr);
            }

            // Scrolls the new current crumb into view without animation.
            requestChildRectangleOnScreen(newCurr, new Rect(0, 0, newCurr.getWidth(), newCurr.getHeight()), false);
        } else {
            List<View> views = new ArrayList<>();
            // Only the first entry decides whether the whole path is treated as a cloud account,
            // which disables icons.
            boolean cloudAcc = FileOps.isOtherDorleRiaAccount(newDirPath.get(0).uri);

            int lastIconInd = phoneLastIconRes;
            for (int i = 0; i < newDirPath.size(); i++) {
                LocationInfo locinfo = newDirPath.get(i);
                Uri uriDir = locinfo.uri;
                int iconRes = 0;

                // Icons are only used on phones, for entries up to phoneLastIconRes, and never
                // inside zip or rar paths.
                if (i <= lastIconInd &&
                        !tabletToolbar &&
                        !cloudAcc &&
                        !uriDir.toString().contains(".zip") &&
                        !uriDir.toString().contains(".rar")) {
                    // A positive flags value is used directly as the drawable resource.
                    if (locinfo.flags > 0) {
                        iconRes = locinfo.flags;
                    } else {
                        if (FileOps.isMobiDriveUri(uriDir)) {
                            iconRes = R.drawable.ic_mobidrive_white;
                        } else {
                            iconRes = FileOps.getIconResId(uriDir);
                        }
                    }
                }

                View v;
                if (iconRes != 0) {
                    ImageView img = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.breadcrumb_image, crumbsContainer, false);
                    img.setImageResource(iconRes);
                    ActivityUtils.setImageTint(img, otherColor, PorterDuff.Mode.SRC_IN);
                    v = img;
                } else {
                    TextView txt = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.breadcrumb, crumbsContainer, false);
                    txt.setText(locinfo.name);
                    txt.setTextColor(otherColor);
                    v = txt;
                }
                // The tag ties the view to its path index; separators carry the same index, so
                // clicking one acts like clicking its crumb.
                v.setTag(i);
                v.setOnClickListener(this);
                v.setFocusable(viewsFocusable);


                if (updateCurrent) {
                    // Example: currentIndex 4 keeps the highlight on path entry 2; currentIndex
                    // itself is left as it was.
                    if (i == currentIndex / 2) {
                        setUpAsCurrent(v);
                    } else {
                        setUpAsOther(v);
                    }
                } else if (i == newDirPath.size() - 1) {
                    setUpAsCurrent(v);
                    // views.size() before adding equals 2*i, the container index this crumb is
                    // about to take.
                    currentIndex = views.size();
                }

                views.add(v);
                // Example: a phone path of one entry gets a crumb plus a trailing separator; on
                // tablets it gets the crumb alone.
                if (i < newDirPath.size() - 1 || (newDirPath.size() == 1 && !tabletToolbar)) {
                    ImageView img = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.breadcrumb_separator, crumbsContainer, false);
                    img.setTag(i);
                    img.setOnClickListener(this);
                    ActivityUtils.setImageTint(img, otherColor, PorterDuff.Mode.SRC_IN);
                    views.add(img);
                }
            }
            updateCurrent = false;
            // The id goes on the last view, which is either the last crumb or a trailing
            // separator.
            views.get(views.size() - 1).setId(R.id.last_breadscrums_item);
            crumbsContainer.removeAllViews();
            for (int i = 0; i < views.size(); i++) {
                View me = views.get(i);
                crumbsContainer.addView(me);
                // below Lollipop the image tint is applied again after adding
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && me instanceof ImageView) {
                    if (currentIndex == i) {
                        setUpAsCurrent(me);
                    } else {
                        setUpAsOther(me);
                    }
                }
            }

            locationInfos = newDirPath;
            // Delayed so the new views are laid out before scrolling to the end.
            postDelayed(new ScrollToEndRunnable(this), 200);
        }
    }

    public List<LocationInfo> getLocationInfos() {
        return locationInfos;
    }

    @Override
    public void onClick(View v) {
        if (!Debug.check(v.getTag() instanceof Integer)) {
            return;
        }

        if (listener == null) {
            return;
        }

        int newInd = (Integer) v.getTag();
        // The tag of the current crumb gives its path index.
        int oldInd = (Integer) crumbsContainer.getChildAt(currentIndex).getTag();
        BreadCrumbsNavigation navigation = (BreadCrumbsNavigation) listener;
        if (newInd == oldInd) {
            return;
        }
        // Example: current 3 and click on 1 pops two entries; a DeepSearchFragment costs one more
        // pop that isn't counted as a step.
        if (newInd < oldInd) {
            // go back one back stack entry per crumb
            int steps = oldInd - newInd;
            int popped = 0;
            while (popped < steps) {
                try {
                    Fragment fragment = navigation.navigator.getCurrentFragment();
                    if (!navigation.fragmentManager.popBackStackImmediate()) {
                        return;
                    }
                    popped++;
                    if (fragment instanceof DirFragment) {
                        DirFragment dirFragment = (DirFragment) fragment;
                        if (dirFragment instanceof DeepSearchFragment && !navigation.fragmentManager.popBackStackImmediate()) {
                            return;
                        }
                    }
                } catch (IllegalStateException e) {
                    return;
                }
            }
            return;
        }
        // go forward by opening each following location
        while (++oldInd <= newInd) {
            Uri uri = ((LocationInfo) navigation.breadCrumbs.getLocationInfos().get(oldInd)).uri;
            navigation.navigator.openUri(uri, null, null);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super .onLayout(changed, l, t, r, b);
        int childCount = crumbsContainer.getChildCount();

    }

    @Override
    public float getRightFadingEdgeStrength() {
        // Turns off the right fading edge.
        return 0.0f;
    }

    public void setPhoneBreadcrumbLastIcon(int newIconRes) {
        phoneLastIconRes = newIconRes;
    }

    public void setFcTabletToolbar(boolean tablet) {
        this.tabletToolbar = tablet;
    }

    public void setViewsFocusable(boolean focusable) {
        viewsFocusable = focusable;
    }

    /**
     * Has no methods; onClick requires the set listener to be a BreadCrumbsNavigation.
     */
    public interface NavigationListener {
    }
}
