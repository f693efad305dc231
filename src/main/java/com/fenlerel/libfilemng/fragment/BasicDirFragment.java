/*
 * Base for directory-browsing fragments. It pins launcher shortcuts to files, folders and
 * archives, works out which folder this fragment shows, and finds its DirFragmentHost.
 * getCurrentUri reads the folder once, from the "folder_uri" argument or the last path item, and
 * caches it; shortcut creation uses it as the parent URI. createShortcutFromEntry or
 * BasicDirFragment$2 prepares a bitmap, and createShortcutBitmap frames it below O. createShortcut
 * then builds the launch intent, pins it through ShortcutManager or the legacy install broadcast,
 * shows a toast and sends an analytics event. onAttach must run before onStart, because onStart
 * reports path items to the container found there.
 */
package com.fenlerel.libfilemng.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import androidx.fragment.app.Fragment;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.core2.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.AppResources;
import com.fenlerel.libfilemng.FileShortcutLauncherActvitiy;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.office.analytics.Analytics;
import com.fenlerel.office.analytics.AnalyticsEvent;
import com.fenlerel.office.filesList.IListEntry;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.util.ErrorReporter;
import com.fenlerel.util.UriUtils;

import java.util.List;

/**
 * Subclasses supply refresh2 and getPathItems. getPathItems must return at least one item when
 * there is no folder_uri argument, because getCurrentUri takes its last element.
 */
public abstract class BasicDirFragment extends Fragment
        implements KeyEventHandler
{
    protected boolean selectionEnabled = true;

    /**
     * Set in onAttach to the nearest ancestor fragment that implements DirFragmentHost, or else to
     * the activity; null before attach.
     */
    protected DirFragmentHost container;

    private boolean started;

    /**
     * Hook that getCurrentUri runs just before it reads the fragment arguments, so subclasses can
     * fill or adjust them first.
     */
    protected void initArgs() {}

    public boolean isActionsEnabled() { return true; }

    /**
     * Fallback used when no thumbnail is available: draws the entry's generic icon at half the
     * shortcut size and pins it, with the current folder as parent.
     */
    final void createShortcutFromEntry(IListEntry entry)
    {
        Bitmap icon = DialogUtils.getBitmap(entry.getIcon(), shortcutIconHalfSize,
                shortcutIconHalfSize);
        icon = createShortcutBitmap(icon);
        createShortcut(entry, getCurrentUri(), icon);
    }

    /**
     * Below Android O, draws the icon centered on the shortcut background;
     * otherwise returns the icon unchanged.
     */
    static Bitmap createShortcutBitmap(Bitmap icon)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return icon;

        Bitmap back = DialogUtils.getBitmap(AppResources.DrawableIds.ic_shortcut,
                shortcutIconSize, shortcutIconSize);

        // The background is copied into a mutable ARGB_8888 bitmap so a Canvas can draw on it. The
        // source is recycled only when copy returned a different object.
        Bitmap result = back.copy(Bitmap.Config.ARGB_8888, true);
        if(result != back)
            back.recycle();

        Canvas canvas = new Canvas(result);
        // Centering example: a 96 px background with a 48 px icon gives left = top = (96 - 48) / 2
        // = 24. An icon larger than the background gets a negative offset and is clipped.
        int left = (result.getWidth() - icon.getWidth()) / 2;
        int top = (result.getHeight() - icon.getHeight()) / 2;
        canvas.drawBitmap(icon, left, top, new Paint());

        return result;
    }

    /**
     * 48 dp converted to pixels once, at class load, with the application's display metrics. At
     * density 2.0 this is 96 px, which makes shortcutIconHalfSize 48 and shortcutInset 96 / 24 =
     * 4.
     */
    static final int shortcutIconSize = (int) TypedValue.applyDimension
            (TypedValue.COMPLEX_UNIT_DIP, 48,
                    BaseApplication.get().getResources().getDisplayMetrics());
    private static final int shortcutIconHalfSize = shortcutIconSize / 2;
    static final int shortcutInset = shortcutIconSize /24;

    /**
     * Builds and pins a shortcut for entry. currentUri is used only as the "parent-str-uri" extra,
     * for entries that cannot be browsed as an archive or folder, and icon is expected to be
     * non-null.
     */
    static void createShortcut(IListEntry entry, Uri currentUri,
            Bitmap icon)
    {
        // The normalized URI is both the intent data and the shortcut id, so pinning the same
        // entry again reuses one id.
        Uri entryNormalizedUri = UriOps.normalizeUri(null, entry);

        final Intent intent;
        // Folders and browsable archives reopen in the file browser component, with an extra
        // saying which kind they are. Anything else opens through FileShortcutLauncherActvitiy
        // with ACTION_VIEW, the MIME type, and extras that locate the file and its folder.
        if (BaseEntry.canBrowseArchive(entry, null)) {
            intent = new Intent("com.fenlerel.libfilemng.FileBrowserActivity.BROWSE", entryNormalizedUri);
            intent.setComponent(DialogUtils.getFileBrowserComponent());
            if (entry.isDirectory())
                intent.putExtra("is-dir-shortcut", true);
            else
                intent.putExtra("is-archive-shortcut", true);
        } else {
            intent = new Intent(BaseApplication.get(), FileShortcutLauncherActvitiy.class);
            intent.setDataAndType(entryNormalizedUri, entry.getMimeType());
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("ext", entry.getExtension());
            intent.putExtra("parent-str-uri", currentUri.toString());
            intent.putExtra("entry-string-uri", entry.getUri().toString());
        }

        // Both kinds of intent get the new-task flag and the "is-shortcut" extra. The
        // resolvability check's result does not stop the pin from going ahead.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is-shortcut", true);
        Debug.check(ErrorReporter.isResolvable(intent));

        // The compat builder's mInfo fields are filled directly. They are then converted by hand
        // below, into a platform ShortcutInfo or a legacy broadcast.
        ShortcutInfoCompat.Builder si = new ShortcutInfoCompat.Builder(BaseApplication.get(), entryNormalizedUri.toString());

        if (Debug.check(icon != null)) {
            if (icon == null)
                throw new IllegalArgumentException("Bitmap must not be null.");
            IconCompat launcherIcon = IconCompat.createWithBitmap(icon);
            launcherIcon.mObj1 = icon;
            si.mInfo.mIcon = launcherIcon;
        }

        si.mInfo.mLongLabel = entry.getName();
        si.mInfo.mLabel = entry.getName();
        si.mInfo.mIntents = new Intent[] {
            intent
        };

        Context ctx = BaseApplication.get();
        // A label and at least one intent are required, so an entry with an empty name throws here
        // before anything is pinned.
        if (TextUtils.isEmpty(si.mInfo.mLabel))
            throw new IllegalArgumentException("Shortcut much have a non-empty label");
        if (si.mInfo.mIntents == null || si.mInfo.mIntents.length == 0)
            throw new IllegalArgumentException("Shortcut much have an intent");

        ShortcutInfoCompat siCompat = si.mInfo;

        // icon types: 1 bitmap, 2 resource, 3 data, 4 content uri, 5 adaptive bitmap
        boolean success;
        // On O and later, the boolean returned by ShortcutManager.requestPinShortcut becomes
        // success. Only the short label, intents, icon, long label, disabled message and activity
        // are copied to the platform builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ShortcutManager mgr = ctx.getSystemService(ShortcutManager.class);

            ShortcutInfo.Builder b = new ShortcutInfo.Builder(siCompat.mContext, siCompat.mId)
                    .setShortLabel(siCompat.mLabel)
                    .setIntents(siCompat.mIntents);

            if (siCompat.mIcon != null) {
                IconCompat ic = siCompat.mIcon;
                Icon platformIcon;
                switch (ic.mType) {
                    case 1:
                        platformIcon = Icon.createWithBitmap((Bitmap) ic.mObj1);
                        break;
                    case 2:
                        platformIcon = Icon.createWithResource((Context) ic.mObj1, ic.mInt1);
                        break;
                    case 3:
                        platformIcon = Icon.createWithData((byte[]) ic.mObj1, ic.mInt1, ic.mInt2);
                        break;
                    case 4:
                        platformIcon = Icon.createWithContentUri((String) ic.mObj1);
                        break;
                    case 5:
                        platformIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? Icon.createWithAdaptiveBitmap((Bitmap) ic.mObj1)
                                : Icon.createWithBitmap(IconCompat.createLegacyIconFromAdaptiveIcon((Bitmap) ic.mObj1));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }
                b.setIcon(platformIcon);
            }
            if (!TextUtils.isEmpty(siCompat.mLongLabel)) {
                b.setLongLabel(siCompat.mLongLabel);
            }
            if (!TextUtils.isEmpty(siCompat.mDisabledMessage)) {
                b.setDisabledMessage(siCompat.mDisabledMessage);
            }
            if (siCompat.mActivity != null) {
                b.setActivity(siCompat.mActivity);
            }

            success = mgr.requestPinShortcut(b.build(), null);
        } else {
            // Below O, success means the INSTALL_SHORTCUT broadcast was sent. When
            // ShortcutManagerCompat reports that pinning is unsupported, nothing is sent and the
            // failure toast appears.
            success = false;

            if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {

                Intent intent2 =
                        new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

                // The legacy broadcast carries a single intent, so the last element of mIntents is
                // used; here that array holds only the one intent built above.
                intent2.putExtra("android.intent.extra.shortcut.INTENT", siCompat
                        .mIntents[siCompat.mIntents.length - 1])
                        .putExtra("android.intent.extra.shortcut.NAME",
                                siCompat.mLabel.toString());

                if (siCompat.mIcon != null) {
                    IconCompat ic = siCompat.mIcon;
                    // The legacy extras accept only a bitmap or a resource reference. Adaptive
                    // bitmaps are flattened to a legacy bitmap first, and any other icon type
                    // throws.
                    switch (ic.mType) {
                        case 1:
                        case 5: {
                            Bitmap bitmap = (Bitmap) ic.mObj1;
                            if (ic.mType == 5) {
                                    bitmap = IconCompat.createLegacyIconFromAdaptiveIcon(bitmap);
                            }
                            intent2.putExtra("android.intent.extra.shortcut.ICON", bitmap);
                            break;
                        }
                        case 2: {
                            intent2.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                                    Intent.ShortcutIconResource.fromContext(
                                            (Context) ic.mObj1, ic.mInt1));
                            break;
                        }
                        default:
                            throw new IllegalArgumentException(
                                    "Icon type not supported for intent shortcuts");
                    }
                }

                ctx.sendBroadcast(intent2);
                success = true;
            }
        }

        // On O and later no success toast is shown; a toast appears only when the request was
        // refused.
        if (success) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                Toast.makeText(BaseApplication.get(), AppResources.StringIds.create_shortcut_message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(BaseApplication.get(), AppResources.StringIds.create_shortcut_failed_message, Toast.LENGTH_LONG).show();
        }

        {
            // The analytics event is sent whatever the outcome. Folders report only their storage
            // location; files also report their extension.
            AnalyticsEvent event = Analytics.createEvent("Create shortcut");
            String locationName = UriUtils.getLocationName(entry.getUri(), false);
            if (entry.isDirectory())
                event.addParam("Folder - Storage", locationName);
            else {
                event.addParam("File - Extension", entry.getExtension());
                event.addParam("File - Storage", locationName);
            }
            event.send();
        }
    }

    /**
     * Lazily resolves the folder URI and caches it: first from the folder_uri argument after
     * initArgs, otherwise from the last element of getPathItems. An empty path list makes this
     * throw IndexOutOfBoundsException, and a cached value is never recomputed.
     */
    public final Uri getCurrentUri()
    {
        if(folderUri != null)
            return folderUri;

        initArgs();
        if(getArguments() != null)
            folderUri = (Uri)getArguments().getParcelable("folder_uri");

        if(folderUri == null)
        {
            List<LocationInfo> pathItems = getPathItems();
            LocationInfo sd = pathItems.get(pathItems.size() - 1);
            folderUri = sd.uri;
        }
        
        Debug.check(folderUri != null);
        return folderUri;
    }

    private Uri folderUri;

    public Uri getUriFromPath(String path)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Resolves the host on every attach. Throws IllegalStateException when neither an ancestor
     * fragment nor the activity implements DirFragmentHost.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.container = findContainer(this);
    }

    /**
     * Walks up getParentFragment until it meets a DirFragmentHost, and falls back to casting the
     * activity only at the top of the chain. Example: a fragment inside a plain parent fragment,
     * hosted by a host activity, climbs to that parent, finds null above it, and returns the
     * activity.
     */
    private static DirFragmentHost findContainer(Fragment child)
    {
        DirFragmentHost container;
        try
        {
            Fragment tempChild = child;
            for(; ; )
            {
                Fragment parent = tempChild.getParentFragment();
                if(parent instanceof DirFragmentHost)
                {
                    container = (DirFragmentHost)parent;
                    break;
                }
                if(parent == null)
                {
                    container = (DirFragmentHost)child.getActivity();
                    break;
                }
                tempChild = parent;
            }
        }
        catch(ClassCastException cce)
        {
            throw new IllegalStateException("FileMngContainer instance required", cce);
        }
        return container;
    }

    /**
     * Sets equal left and right padding to file_list_padding in List mode and to zero in every
     * other mode, keeping top and bottom unchanged. Does nothing for a null view or when
     * shouldApplyPadding returns false.
     */
    protected final void applyListPadding(DirViewMode dvm, View v) {
        if (v == null || !shouldApplyPadding())
            return;
        int mrg = 0;
        if (dvm == DirViewMode.List)
            mrg = (int) getResources().getDimension(AppResources.DimenIds.file_list_padding);

        v.setPadding(mrg, v.getPaddingTop(), mrg, v.getPaddingBottom());
    }

    /**
     * Subclasses override this to opt in to applyListPadding.
     */
    protected boolean shouldApplyPadding() {
        return false;
    }

    private static final int listPaddingPx = (int) TypedValue.applyDimension
            (TypedValue.COMPLEX_UNIT_DIP, 16,
                    BaseApplication.get().getResources().getDisplayMetrics());


    @Override
    public void onStart()
    {
        started = true;
        super.onStart();
        // Only a fragment whose menu is visible pushes its path items to the container. That
        // relies on container having been set in onAttach.
        boolean useNewUri = started && isMenuVisible();
        if(useNewUri)
        {
            container.showFragments(getPathItems(), this);
        }
    }

    @Override
    public void onStop()
    {
        started = false;
        super.onStop();
        isMenuVisible();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible)
    {
        isMenuVisible();
        super.setMenuVisibility(menuVisible);
        isAdded();
    }

    protected void onDirChanged(DirState dirState) {}

    public abstract void refresh2();

    public abstract List<LocationInfo> getPathItems();

    public void onAttach2(EntryMenuHandler entryMenuHandler) {}

    public boolean onKeyDown2(int keyCode, final KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyEvent(int keyCode, final KeyEvent event)
    {
        return false;
    }

    /**
     * Convenience form for items whose visibility and enabled state go together.
     */
    public static void updateMenuItem(Menu menu, int menuId, boolean visibleIfEnabled)
    {
        updateMenuItem(menu, menuId, visibleIfEnabled, visibleIfEnabled);
    }

    /**
     * Missing items are ignored, and nothing changes when both visibility and enabled state
     * already match. The enabled state is applied only to visible items, yet an animated icon
     * starts or stops according to enabled alone. Starting is posted to the main handler, while
     * stopping happens at once.
     */
    public static void updateMenuItem(Menu menu, int menuId, boolean visible, boolean enabled)
    {
        MenuItem item = menu.findItem(menuId);
        if (item == null)
            return;
        if (!(item.isVisible() != visible || item.isEnabled() != enabled))
            return;

        item.setVisible(visible);
        if (visible)
            item.setEnabled(enabled);

        Drawable icon = item.getIcon();
        if (icon instanceof AnimationDrawable) {
            // start or stop the animation
            final AnimationDrawable anim = (AnimationDrawable) icon;
            if (enabled) {
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        anim.start();
                    }
                });
            } else
                anim.stop();
        }
    }
}
