/*
 * Provides the shared behaviour of directory-listing fragments. On attach it finds the
 * FileBrowserHost that owns the fragment, then resolves and caches the folder uri, and drives the
 * host's breadcrumbs, navigation icon and drawer lock from lifecycle callbacks. Subclasses supply
 * the locations, content reloading and view updates, and may override the no-op hooks. It also
 * builds pinned home-screen shortcuts for entries: it picks either a file-launcher intent or a
 * browse intent and composes a bitmap icon. Static helpers for menu items and list padding
 * complete it. The container field must be set by onAttach before the breadcrumb, icon or
 * permission handlers run.
 */
package com.fenlerel.libfilemng.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.analyzer2.AnalyzerFragment;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FileShortcutLauncherActvitiy;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.musicplayer.Song;

import app.backup.FileBrowserActivity;
import app.backup.UriOps;
import e.k.navigation.open.FileBrowserHost;
import app.ribbon.viewoptions.DismissDialogsRunnable;
import app.ribbon.viewoptions.ListingState;
import app.ribbon.viewoptions.NameResolver;
import app.ribbon.viewoptions.ResumedFragmentRunnable;
import app.ribbon.viewoptions.VisibleFragmentRunnable;
import app.ribbon.viewoptions.WtfDefaultsKt;
import app.about.IntentFactory;
import app.accounts.files.FileEntry;
import app.about.utils.ActivityUtils;
import app.core2.BaseApplication;
import app.tworows.menu.popup.MSTwoRowsPopupMenu;
import app.web.BackPressListener;
import app.tasks.ResultTask;
import app.helpers.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicDirFragment extends BasicFragment implements BackPressListener, NameResolver {

    /**
     * A single instance shared by every fragment; the field is final, so subclasses cannot swap
     * it.
     */
    @NonNull
    public final ViewOptions options = ViewOptions.DEFAULT;
    public final Runnable reloadRunnable = new VisibleFragmentRunnable(this);
    public final Runnable scrollRunnable = new ResumedFragmentRunnable(this);

    /**
     * Set in onAttach through getContainer and null before that. handleNoNetwork,
     * updateNavigationIcon, hasContainer, onHiddenChanged and onStart all dereference it.
     */
    public FileBrowserHost container;
    public Dialog dialog; // current dialog shown

    /**
     * 48dp converted to pixels once, when the class loads, using the application's display
     * metrics. At density 3.0 this is 144, which gives ICON_SIZE_HALF 72 and ROUND_RADIUS 6.
     */
    public static final int ICON_SIZE = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 48,
            BaseApplication.get().getResources().getDisplayMetrics());
    public static final int ICON_SIZE_HALF = ICON_SIZE/2;
    public static final int ROUND_RADIUS = ICON_SIZE/24;
    /**
     * 16dp in pixels, for example 48 at density 3.0.
     */
    public static final int SIDE_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            BaseApplication.get().getResources().getDisplayMetrics());
    /**
     * Cache filled by getUri2; while it is non-null, the arguments and locations are not consulted
     * again.
     */
    public Uri folderUri;
    /**
     * Whether dismissing the dialogs was already posted after onResume.
     */
    public boolean dismissedLater;

    /**
     * Walks up the parent-fragment chain and returns the nearest ancestor that is a
     * FileBrowserHost. If the top is reached without one, the hosting activity is cast instead, so
     * a detached fragment yields null. An activity that is not a host makes the cast fail, which
     * is rethrown as IllegalStateException.
     */
    public static FileBrowserHost getContainer(Fragment f) {
        try {
            Fragment parent = f;
            while (true) {
                parent = parent.getParentFragment();
                if (parent == null)
                    return (FileBrowserHost) f.getActivity();
                if (parent instanceof FileBrowserHost)
                    return (FileBrowserHost) parent;
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("FileMngContainer instance required", e);
        }
    }

    public abstract void updateViews();

    public void resetState() {}

    /**
     * Sorting is refused only for AnalyzerFragment instances; every other subclass reports support
     * unless it overrides this.
     */
    public boolean supportsSorting() {
        return !(this instanceof AnalyzerFragment);
    }

    public boolean isAsyncLoading() {
        return false;
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * Resolves lazily. When folderUri is null it runs resetState and takes "folder_uri" from the
     * arguments. Failing that, it uses the uri of the location that AppHelpers.listItemBeforeEnd
     * picks from getLocations with offset 1. So getLocations must work before the uri is known
     * whenever no argument is given.
     */
    @NonNull
    public final Uri getUri2() {
        if (folderUri != null)
            return folderUri;

        resetState();

        folderUri = getArgumentsOrEmpty().getParcelable("folder_uri");
        if (folderUri == null)
            folderUri = ((LocationInfo) AppHelpers.listItemBeforeEnd(getLocations(), 1)).uri;

        // Debug.check flags a uri that is still null, but the method returns whatever it found.
        Debug.check(folderUri != null);
        return folderUri;
    }

    public final Uri getUri() {
        return getUri2();
    }

    /** A name for an extra back stack entry of this fragment, or null for none. */
    @Nullable
    public String getBackStackTag() {
        return null;
    }

    /** Run by reloadRunnable while the fragment is visible. */
    public void refreshVisibleState() {
        reloadContent();
    }

    /** Run by scrollRunnable while the fragment is resumed. */
    public void refreshResumedState() {
        updateViews();
    }

    public final void refreshContent() {
        reloadContent();
    }

    public String getTitleSuffix() {
        return "";
    }

    @Nullable
    public String getSubtitle() {
        return null;
    }

    public abstract List<LocationInfo> getLocations();

    public abstract void reloadContent();

    public void setSelectAllEnabled(boolean selectAll) {

    }

    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public final boolean handleKeyDown(int keyCode, KeyEvent event) {
        return onKeyDown(keyCode, event);
    }

    public boolean isFileOperationsAllowed() {
        return false;
    }

    /**
     * Only when neither read nor media storage permission is granted does it send the container to
     * FileEntry.rootUri and return true. With either permission it does nothing and returns false.
     */
    public boolean handleNoNetwork() {
        if (BaseApplication.hasReadStoragePermission() || BaseApplication.hasMediaStoragePermission())
            return false;
        container.navigateTo(FileEntry.rootUri, null, null);
        return true;
    }

    public boolean isNavigationUp() {
        return false;
    }

    public final void updateHomeIndicator() {
        updateNavigationIcon();
    }

    public void updateNavigationIcon() {
        AppCompatActivity activity = getAppCompatActivity();
        if (activity == null)
            return;
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null)
            return;

        // Up mode shows a back arrow and, when the host is a FileBrowserActivity, locks the
        // drawer. Otherwise the menu icon is shown and the drawer is unlocked.
        boolean isNavigationUpMode = isNavigationUp();
        if (isNavigationUpMode)
            container.setMode(R.drawable.ic_arrow_back);
        else
            container.setMode(R.drawable.ic_menu);
        if ((container instanceof FileBrowserActivity)) {
            FileBrowserActivity fragment = (FileBrowserActivity) activity;
            fragment.setDrawerLocked(isNavigationUpMode);
        }
    }

    /**
     * Favorites first try an ICON_SIZE-square thumbnail, computed through ResultTask on
     * AsyncTask.THREAD_POOL_EXECUTOR. onPostExecute then rounds its corners, composes it and pins
     * the shortcut with the current folder as parent. A null thumbnail or a non-favorite entry
     * goes to createShortcutWithIcon instead.
     */
    public void createShortcutAsync(final FileEntry entry) {
        if (entry.isFavorite()) {
            new ResultTask() {

                @Override
                public Object compute() {
                    return entry.getThumbnail(ICON_SIZE, ICON_SIZE);
                }

                @Override
                public void onPostExecute(Object result) {
                    Bitmap bmp = (Bitmap) result;
                    if (bmp == null) {
                        //if no available icon, fallback to simple shortcut
                        createShortcutWithIcon(entry);
                    } else {
                        Bitmap b = roundCornerBitmap(bmp, ROUND_RADIUS);
                        b = composeShortcutIcon(b);
                        createShortcut(entry, getUri2(), b);
                    }

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            createShortcutWithIcon(entry);
        }

    }

    public final void createShortcutWithIcon(FileEntry entry) {
        // From API 26 (O) the loaded bitmap is the icon itself. Below that it is loaded at half
        // size and centred by composeShortcutIcon on the full-size ic_shortcut background.
        int targetSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? ICON_SIZE : ICON_SIZE_HALF;
        // The bitmap id comes from entry.getPriority().
        Bitmap bmp = ActivityUtils.loadBitmap(entry.getPriority(), targetSize, targetSize);
        bmp = composeShortcutIcon(bmp);
        createShortcut(entry, getUri2(), bmp);
    }

    public final Bitmap composeShortcutIcon(Bitmap bmp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return bmp;
        }
        // The background is copied into a mutable ARGB_8888 bitmap and the icon is centred on it.
        // A 144 px background with a 72 px icon gives dx = dy = 36.
        Bitmap shortcutBackground = ActivityUtils.loadBitmap(R.drawable.ic_shortcut, ICON_SIZE, ICON_SIZE);
        Bitmap result = shortcutBackground.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int dx = (result.getWidth() - bmp.getWidth()) / 2;
        int dy = (result.getHeight() - bmp.getHeight()) / 2;
        Paint defaultPaint = new Paint();
        canvas.drawBitmap(bmp, dx, dy, defaultPaint);
        return result;
    }

    /**
     * Draws an anti-aliased rounded rectangle as a mask, then draws the source with SRC_IN so only
     * pixels inside the mask survive. The result is a new ARGB_8888 bitmap of the same size, and
     * the source bitmap is left untouched.
     */
    private static Bitmap roundCornerBitmap(Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void createShortcut(FileEntry entry, Uri parent, @Nullable Bitmap icon) {
        Uri openableUri = UriOps.getOpenableUri(null, entry);

        Intent shortcut;
        // Entries that can neither be browsed nor count as media get a launcher intent to
        // FileShortcutLauncherActvitiy. It carries the openable uri, the MIME type, tag2 under
        // "ext" and both uri strings. All other entries get a BROWSE intent to the browser
        // component, flagged as a folder, music or archive shortcut, checked in that order.
        boolean isLauncherShortcut = !BaseEntry.canBrowse(entry, null) && !isMediaEntry(entry);
        if (isLauncherShortcut) {
            shortcut = new Intent(BaseApplication.get(), FileShortcutLauncherActvitiy.class);
            shortcut.setDataAndType(openableUri, entry.getMimeType());
            shortcut.setAction(Intent.ACTION_VIEW);
            shortcut.putExtra("ext", entry.getTag2());
            shortcut.putExtra("parent-str-uri", parent.toString());
            shortcut.putExtra("entry-string-uri", entry.getUri().toString());
        } else {
            shortcut = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE", openableUri);
            shortcut.setComponent(ActivityUtils.getBrowserComponent());
            if (entry.isRoot()) {
                shortcut.putExtra("is-dir-shortcut", true);
            } else if (isMediaEntry(entry)) {
                shortcut.putExtra("is-music-shortcut", true);
            } else {
                shortcut.putExtra("is-archive-shortcut", true);
            }
        }
        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcut.putExtra("is-shortcut", true);

        // shortcut intent extras are expected to be of basic types only
        boolean supportedExtras = true;
        // Every non-null extra must be a String or a boxed primitive. The first other type found
        // clears supportedExtras for the Debug.check below.
        for (final String key : shortcut.getExtras().keySet()) {
            final Object obj = shortcut.getExtras().get(key);
            if (obj == null)
                continue;

            final Class<?> cls = obj.getClass();
            if (cls != String.class && cls != Boolean.class && cls != Byte.class && cls != Character.class
                    && cls != Double.class && cls != Float.class && cls != Integer.class && cls != Long.class
                    && cls != Short.class) {
                supportedExtras = false;
                break;
            }
        }
        Debug.check(supportedExtras);

        // The openable uri string is the shortcut id, so pinning the same entry again reuses that
        // id.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(BaseApplication.get(), openableUri.toString());
        boolean bmpPresent = icon != null;
        // The icon is set only when a bitmap was passed; Debug.check still flags a null one.
        if (Debug.check(bmpPresent)) {
            builder.setIcon(IconCompat.createWithBitmap(icon));
        }
        builder.setLongLabel(entry.getName());
        builder.setShortLabel(entry.getName());
        builder.setIntent(shortcut);
        // A refused pin request shows a failure toast. A granted one shows the confirmation toast
        // only below API 26.
        if (ShortcutManagerCompat.requestPinShortcut(BaseApplication.get(), builder.build(), null)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                AppHelpers.showToast(R.string.create_shortcut_message, Toast.LENGTH_LONG);
            }
        } else {
            AppHelpers.showToast(R.string.create_shortcut_failed_message, Toast.LENGTH_LONG);
        }

    }

    /**
     * True only for entries with a non-null tag2 that Song.hasKnownExtension accepts, or that
     * IntentFactory.isMusicType accepts together with the MIME type.
     */
    public static boolean isMediaEntry(FileEntry entry) {
        if (entry.getTag2() != null) {
            if (Song.hasKnownExtension(entry.getTag2()) || IntentFactory.isMusicType(entry.getTag2(), entry.getMimeType())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Missing and non-checkable items are ignored, and setChecked runs only when the state
     * actually changes.
     */
    public static void setMenuItemChecked(@NonNull Menu menu, int menuItemId, boolean checked) {
        MenuItem mi = menu.findItem(menuItemId);
        if (mi != null && mi.isCheckable()) {
            if (mi.isChecked() != checked) {
                mi.setChecked(checked);
            }
        }
    }

    /**
     * Acts when either the visibility or the enabled state differs from the target. Showing also
     * enables the item and posts the start of an animated icon to the main handler. Hiding leaves
     * the enabled flag as it is and stops the animation at once. For example, a visible but
     * disabled item asked to become visible gets enabled.
     */
    public static void setMenuItemVisible(@NonNull Menu menu, int menuItemId, boolean visible) {
        MenuItem mi = menu.findItem(menuItemId);
        if (mi != null && (mi.isVisible() != visible || mi.isEnabled() != visible)) {
            mi.setVisible(visible);
            if (visible) {
                mi.setEnabled(visible);
            }
            Drawable d = mi.getIcon();
            if (d instanceof AnimationDrawable) {
                AnimationDrawable ad = (AnimationDrawable) d;
                if (visible) {
                    BaseApplication.mainHandler.post(ad::start);
                } else {
                    ad.stop();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved here so that container is ready before onStart and onResume use it.
        container = getContainer(BasicDirFragment.this);
    }

    public boolean onMenuItemSelected(MenuItem menuItem) {
        // The home button consumes the event only in up mode, where it acts as a back press on the
        // activity.
        if (menuItem.getItemId() == android.R.id.home && isNavigationUp()) {
            getAppCompatActivity().onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * The field is cleared only when the dialog was still showing; a dialog dismissed elsewhere
     * stays referenced.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Skips hidden items, items without an icon, and icons without a constant state. Each
     * remaining icon is mutated before the SRC_IN ms_iconColor filter is applied, so the tint
     * stays off other users of the same drawable, and its bounds are set to its intrinsic size.
     */
    public static void tintMenuIcons(MSTwoRowsPopupMenu menu, Activity context) {
        List<? extends MenuItem> menuItems = menu.items;
        final int color = context.getResources().getColor(R.color.ms_iconColor);
        for (MenuItem mi : menuItems) {
            if (!mi.isVisible() || mi.getIcon() == null) {
                continue;
            }
            if (mi.getIcon().getConstantState() == null) {
                continue;
            }
            Drawable icon = mi.getIcon().mutate();
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public boolean isIgnoreLocationPrefix() {
        return getArgumentsOrEmpty().getBoolean("ignore_location_prefix", false);
    }

    /**
     * Copies another BasicDirFragment's location prefix into this fragment's arguments under
     * "location-prefix", unless that fragment ignores prefixes. When this fragment is a
     * DeepSearchFragment, the last location is dropped first.
     */
    public void inheritLocationPrefix(Fragment fragment) {
        if (!(fragment instanceof BasicDirFragment))
            return;
        BasicDirFragment activeFragment = (BasicDirFragment) fragment;
        if (activeFragment.isIgnoreLocationPrefix())
            return;
        ArrayList<LocationInfo> list = activeFragment.getLocationPrefix();
        if (this instanceof DeepSearchFragment) {
            list.remove(list.size() - 1);
        }
        getArgumentsOrEmpty().putParcelableArrayList("location-prefix", list);
    }

    /**
     * Does nothing while the container is saving its state or the view is null. Grid mode gets the
     * recycler_view_side_padding dimension and list mode gets 0. On screens whose smallest width
     * is 720dp or more, either value is replaced by half the width in dp times 0.33, truncated. A
     * 1280dp-wide screen gives 640 * 0.33 = 211.2, so 211 on both sides.
     */
    public void applyListPadding(DirViewMode dvm, View view) {
        if (!hasContainer())
            return;

        if (view == null)
            return;

        int sidePadding = 0;
        if (dvm == DirViewMode.Grid) {
            sidePadding = getResources().getDimensionPixelSize(R.dimen.recycler_view_side_padding);
        }

        AppCompatActivity appCompatActivity = getAppCompatActivity();
        if (appCompatActivity.getResources().getConfiguration().smallestScreenWidthDp >= 720 )
        {
            sidePadding = (int) (view.getContext().getResources().getConfiguration().screenWidthDp / 2 * 0.33f);
        }

        view.setPadding(sidePadding, view.getPaddingTop(), sidePadding, view.getPaddingBottom());
    }


    /**
     * Without a stored "location-prefix" it returns this fragment's own locations. That is the
     * same list object when getLocations gives an ArrayList, so a caller that modifies the result
     * changes that list. With a stored prefix it returns a new list: the prefix plus one entry
     * that AppHelpers.listItemFromEnd takes from the current locations.
     */
    public final ArrayList<LocationInfo> getLocationPrefix() {
        List<LocationInfo> list = getArgumentsOrEmpty().getParcelableArrayList("location-prefix");
        if (list == null) {
            list = getLocations();
            if (list instanceof ArrayList) {
                return (ArrayList<LocationInfo>) list;
            }
            if (list != null) {
                return new ArrayList<>(list);
            }
            return new ArrayList<>();
        }
        final ArrayList<LocationInfo> result = new ArrayList<>(list.size() + 1);
        result.addAll(list);
        final List<LocationInfo> curLoc = getLocations();
        result.add((LocationInfo) AppHelpers.listItemFromEnd(curLoc, -1));
        return result;
    }

    @Override
    public String toString() {
        // Starts with getUri2, so printing the fragment can trigger the lazy uri resolution and
        // resetState.
        return AppHelpers.newBuilder("").append(getUri2()).append(" ").append(super.toString()).toString();
    }

    public Uri getCurrentUri() {
        return getUri2();
    }

    public boolean hasContainer() {
        // True while the host is not saving its state; container must already be set by onAttach.
        return !container.isSaving();
    }

    public boolean isAnalyzerEnabled() {
        // Bundle.getBoolean returns false when "analyzer2" is absent.
        return getArgumentsOrEmpty().getBoolean("analyzer2");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the breadcrumbs come from getLocations alone, not from
        // getLocationPrefix as in onStart, and the navigation icon is refreshed.
        if (hidden)
            return;

        container.setBreadcrumbs(getLocations(), this);
        updateNavigationIcon();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hidden fragments and fragments still loading asynchronously leave the breadcrumbs
        // untouched here.
        if (isHidden() || isAsyncLoading())
            return;

        container.setBreadcrumbs(getLocationPrefix(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden()) {
            updateNavigationIcon();
        }

        // Runs only when the arguments carry this key, and posts the dismissal at most once.
        // dismissedLater is set before posting and survives recreation through onSaveInstanceState
        // and onCreate, so a restored fragment does not post again.
        if (getArgumentsOrEmpty().containsKey("xargs-dialogs-dismissmed-later") && !dismissedLater) {
            dismissedLater = true;
            BaseApplication.mainHandler.post(new DismissDialogsRunnable(this));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("xargs-dialogs-dismissmed-later", dismissedLater);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            return;

        // A fresh creation keeps the default false.
        dismissedLater = savedInstanceState.getBoolean("xargs-dialogs-dismissmed-later");
    }

    @Override
    public String resolveName(String id, String info) {
        // Every id and info pair resolves to the same fixed text.
        return "Source Unknown";
    }


    public interface ViewOptions extends ListingState {

        /**
         * Title, span count and loading flag all come from WtfDefaultsKt helpers, each given this
         * instance.
         */
        ViewOptions DEFAULT = new ViewOptions() {

            @Override
            public String getTitle() {
                return WtfDefaultsKt.wtfString(this);
            }

            @Override
            public int getSpanCount2() {
                return WtfDefaultsKt.wtfInt(this);
            }

            @Override
            public boolean isLoading() {
                return WtfDefaultsKt.wtfBoolean(this);
            }
        };
    }
}
