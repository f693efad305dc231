/*
 * Shows one image, or all images of its folder, in a swipeable pager, and can insert ad pages and
 * show an interstitial ad. onCreate takes the start image, parent folder and ad flags from saved
 * state or the intent, asks for storage permission if needed, then calls setupPager. setupPager
 * either shows the single image or starts a folder loader, whose onLoaded builds uriList and
 * entryCache and moves the pager to the start image. Toolbar actions work on getCurrentEntry.
 * Delete and move run through privoViaManager after pickFocusUri has stored a neighbouring image,
 * so onOpCompleted can either finish the viewer or reload onto that neighbour through
 * refreshPager.
 */
package com.fenlerel.fc_common.imageviewer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.fenlerel.android.ads.AdLogic;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.filemano.R;
import com.fenlerel.files.NorveTroBrowserWithDrawer;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.libfilemng.fragment.LocalSearchEditText;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.DirSort;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.office.onlineDocs.accounts.BaseAccount;
import com.fenlerel.provider.EntryUriProvider;

import app.core.DialogCallback;
import app.core.PermissionCallback;
import app.core.PermissionRequestActivity;
import app.actions.ImageViewerNoOpListener;
import app.actions.OverlayManager;
import app.actions.browse.MusicDirHandler;
import app.backup.EulaPopup;
import app.backup.FileBrowserActivity;
import app.backup.FileManagerUtils;
import app.backup.FileOps;
import app.backup.GdprDialogStep;
import app.backup.PendingOpActivity;
import app.backup.PopupManager;
import app.backup.PopupQueue;
import app.backup.ThemeHelper;
import app.files.misc.DeleteSuccessTask;
import app.files.misc.InterstitialCounter;
import e.k.navigation.open.FileBrowserHost;
import e.k.navigation.open.FragmentHelper;
import e.k.navigation.open.ShortcutOpener;
import app.chooser.actions.ChooserCallbacks;
import app.ribbon.viewoptions.DirLoader;
import app.ribbon.viewoptions.DirState;
import app.ribbon.viewoptions.LoadResult;
import app.paste.PasteOpListener;
import app.core2.BaseApplication;
import app.core2.SharedServices;
import app.ads.AdUtils;
import app.share.picker.DeviceUtils;
import app.share.picker.ViewUtils;
import app.imageviewer.CloseClickListener;
import app.imageviewer.FragmentCloseListener;
import app.imageviewer.ImageFilesLoader;
import app.imageviewer.ImageViewFinisher;
import app.imageviewer.PropertiesAction;
import app.files.Locations;
import app.files.PermissionUtils;
import app.recents.RecentFilesStore;
import app.accounts.files.FileEntry;
import app.eula.EulaUtils;
import app.iap.web.GoPremiumActivity;
import com.fenlerel.office.util.DialogUtils;
import app.overlay.api.OverlayConfig;
import app.tags.TagManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

/**
 * Besides the viewer itself, the activity acts as a file browser host, a paste and delete
 * listener, a popup provider and a folder-pick target; most host methods further down forward to
 * shared helpers with this activity as the context.
 */
public class ImageViewActivity
        extends PendingOpActivity
        implements
        DirLoader.Callbacks,
        FileBrowserHost,
        PasteOpListener,
        ViewPager.OnPageChangeListener,
        Toolbar.OnMenuItemClickListener,
        InterstitialCounter.AfterDeleteListener,
        AdLogic.AdEventCallback,
        PopupManager.Provider,
        DirectoryChooserFragment.SaveTarget {

    /**
     * True while the system bars are hidden; toggleSystemUi flips it, and onPageSelected only
     * animates the bottom toolbar while it is false.
     */
    public boolean uiHidden;
    public View decorView;
    public Toolbar upToolbar;
    public Toolbar downToolbar;
    /**
     * Folder whose images fill the pager. When it is null, setupPager shows only imageUri and the
     * delete item is never added to the menu.
     */
    public Uri parentUri;
    public PrivoViaManager privoViaManager;

    /**
     * The image the viewer was opened with. onPause moves it to the current non-ad page. getItem
     * and getCurrentEntry fall back to it.
     */
    public Uri imageUri;
    /**
     * Non-null once setupPager has started a folder load. refreshPager then reloads through it
     * instead of rebuilding, and onResume rebuilds the adapter only while it is null.
     */
    public ImageFilesLoader directoryLoader;

    /**
     * Pager contents in page order, including pages whose URI has the "ad" scheme. The adapter
     * constructor replaces this field with its own list, so the activity and the current adapter
     * read the same list.
     */
    public List<Uri> uriList;
    public ViewPagerFix viewPager;
    /**
     * Image to select after the next folder load. pickFocusUri sets it before a delete or move,
     * and onLoaded uses it once and then clears it.
     */
    public Uri focusUri;
    /**
     * Whether finish shows a loaded interstitial. It also gates every onAdEvent request, and
     * finish clears it so the ad is shown at most once.
     */
    public boolean showInterstitial;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    public static final String UriImage = "UriImage";
    private static final String UriParent = "UriParent";
    private static final String ImagePosition = "ImagePosition";
    private static final String ShowInterstitial = "ShowInterstitial";

    private static final String openedFromFC = "openedFromFC";

    public ProgressBar progressBar;

    /**
     * Pager index of the start image. It stays -1 until a folder load has placed the pager, and
     * onPause only updates it while it is at least 0.
     */
    public int imagePosition = -1;
    /**
     * Maps each pager URI to its FileEntry. onLoaded replaces it, and getCurrentEntry adds the
     * entry for imageUri when it has to build one.
     */
    public Map<Uri, FileEntry> entryCache = new HashMap<>();

    /**
     * Time of the last accepted share tap, used to ignore taps that follow within 2000 ms.
     */
    public long lastShareTime = 0;

    /**
     * Set when the viewer was launched from inside the app. showInterstitialIfNeeded then sets an
     * OK result telling the caller that an interstitial was already shown.
     */
    public boolean openedFromFc = false;

    /**
     * Passed to createInterstitialAd. Its loaded flag decides whether showInterstitialIfNeeded can
     * show an ad and whether onResume asks for one again.
     */
    public final FileBrowserActivity.InterstitialAdListener2 interstitialListener = new FileBrowserActivity.InterstitialAdListener2(this);

    public AdLogic adLogic = AdUtils.createAdLogic(AdvertisingApi.AdType.INTERSTITIAL);
    /**
     * Time of the most recent onAdEvent call, including calls that were throttled.
     */
    public long lastAdCheckTime = 0;
    /**
     * Read from the "IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR" extra. When set, the bottom toolbar is
     * hidden and onCreate gives it no menu or click listener.
     */
    public boolean hideActionsToolbar = false;
    /**
     * Queue for popups such as the promo step and the EULA, returned to callers through
     * getManager.
     */
    public PopupManager mainDelegate = new PopupQueue(this, new FragmentCloseListener(this));

    /**
     * Schedules an interstitial request. The throttle compares against the previous call, and
     * every call moves lastAdCheckTime forward. Calls at t=0 and t=500 send one request, because
     * 500 < 1000. Calls arriving every 800 ms after that keep being skipped, because each gap is
     * measured from the skipped call before it. The method is synchronized, so the check and set
     * of adRequestPending happen under this activity's lock.
     */
    @Override
    public synchronized void onAdEvent() {
        // No ad is requested while finishing would not show it.
        if (!showInterstitial)
            return;

        long curTime = System.currentTimeMillis();
        long prevLastAdCheckTime = this.lastAdCheckTime;
        this.lastAdCheckTime = curTime;

        // at most one ad request per second, sent after a 3 second delay
        if (!adRequestPending && curTime - prevLastAdCheckTime >= 1000) {
            adRequestPending = true;
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The ad spec is read when the delayed task runs, not when the event
                        // arrived. An ad is created only if that spec is valid and adLogic exists.
                        AdLogic.AdSpec adSpec = AdUtils.getInterstitialResult();
                        String adCode = ((AdUtils.AdResult) adSpec).adProvider + "/" + ((AdUtils.AdResult) adSpec).adUnitId + "/" + ((AdUtils.AdResult) adSpec).adUnitId2;
                        if (((AdUtils.AdResult) adSpec).isValid()) {
                            String adg = "adLg: " + adLogic;
                            if (adLogic != null) {
                                adLogic.createInterstitialAd(ImageViewActivity.this, adSpec, interstitialListener);
                            }
                        }
                    } catch (Throwable t) {
                    }

                    // This line runs after a successful request and after any swallowed error, so
                    // a failed request does not block later ones.
                    adRequestPending = false;
                }
            }, 3000);
        }
    }

    /**
     * Turns a folder listing into pager pages. The start position is the page matching focusUri if
     * one is set, otherwise the page matching imageUri, otherwise the previous imagePosition.
     * Pinned entries are stored under the URI built by EntryUriProvider, so the pager and
     * entryCache use the same key for them.
     */
    @Override
    public void onLoaded(@Nullable LoadResult res) {
        // A null result, or one carrying an error (which gets logged), leaves the current pager
        // untouched.
        if (res == null)
            return;
        if (Debug.logException(res.error))
            return;

        entryCache = new HashMap<>();
        Uri focusUri;
        List<Uri> uris = new ArrayList<Uri>();

        // A content URI is compared both as given and in the form FileOps.resolveContentUri
        // returns, so it can match the listing's URI for the same file.
        boolean isContentUri = "content".equals(imageUri.getScheme());
        Uri imageUriResolved = isContentUri ? FileOps.resolveContentUri(imageUri, false) : null;

        List<FileEntry> files = res.allEntries;
        int position = imagePosition;
        focusUri = this.focusUri;
        // With a focus target the search starts from page 0. If that image is no longer in the
        // listing, the pager opens at the first image.
        if (focusUri != null)
            position = 0;
        if (files != null) {
            for (FileEntry f : files) {
                Uri uri = f.getUri();
                if (f.isPinned()) {
                    uri = EntryUriProvider.buildEntryUri(f.getUri());
                }

                uris.add(uri);
                entryCache.put(uri, f);
                if (this.focusUri != null) {//focus on image that was in the 'focusUri'
                    if (Locations.areUrisEqual(uri, this.focusUri))
                        position = uris.size() - 1;
                } else if (Locations.areUrisEqual(uri, imageUri) || Locations.areUrisEqual(uri, imageUriResolved)) //initial image
                {
                    position = uris.size() - 1;
                }
            }
        }

        // focusUri is cleared here so a focus target applies to one load only.
        imagePosition = position;
        this.focusUri = null;

        // If no entry matched and there was no earlier position, the pager shows just the start
        // image. imagePosition stays -1, so onPause stores nothing.
        if (position == -1) {
            uris.clear();
            uris.add(imageUri);
        }

        String facebookAdPlacementId = null;

        // Ad pages are added only when ads are enabled and the tag gives a non-empty placement id.
        if (AdUtils.isAdsEnabled()) {
            facebookAdPlacementId = TagManager
                    .getStringWithFallback("facebook_image_viewer_ad_placement_id", null);
        }

        if (!TextUtils.isEmpty(facebookAdPlacementId)) {
            Fragment adFragment = createAdFragment(); // test if the class exists

            if (adFragment != null) {
                // Every ad page uses this same URI. Other code recognises ad pages only by the
                // "ad" scheme.
                Uri adUri = new Uri.Builder().scheme("ad").build();
                int scrolls = 1;
                // Walks backward from the start page, counting swipes 1, 2 and so on. When
                // shouldShowInterstitial(scrolls) is true, an ad is inserted at index i and
                // imagePosition is moved up so it still points at the start image. Example:
                // [a,b,c,d] with the start page at 3, and true only for 2 swipes. i=3 (1 swipe)
                // inserts nothing. i=2 (2 swipes) gives [a,b,ad,c,d] with imagePosition 4. The ad
                // is then two swipes back from d.
                for (int i = imagePosition; i > 0; i--) {
                    if (FileBrowserActivity.shouldShowInterstitial(scrolls)) {
                        uris.add(i, adUri);
                        imagePosition++;
                    }

                    scrolls++;
                }

                scrolls = 1;
                // Walks forward from the start page. Each ad goes after page i, and ++i skips over
                // the inserted ad. The loop bound is re-read as the list grows, so the whole list
                // is covered. Example: [a,b,c] starting at 0, true only for 2 swipes, gives
                // [a,b,ad,c].
                for (int i = imagePosition; i < uris.size(); i++) {
                    if (FileBrowserActivity.shouldShowInterstitial(scrolls)) {
                        uris.add(++i, adUri);
                    }
                    scrolls++;
                }
            }
        }

        // The new adapter takes over uris as uriList. Setting the current item afterwards moves
        // the pager to the start image.
        viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), uris));
        viewPager.setCurrentItem(imagePosition);
        // The menu is rebuilt because the delete item depends on the entry now in view.
        updateDownToolbarMenu();
    }

    /**
     * pickFocusUri runs before the move, so the reload in onOpCompleted can land on a neighbouring
     * image instead of the moved one.
     */
    @Override
    public boolean onFolderSelected(Uri folder) {
        pickFocusUri();
        FileEntry entry = getCurrentEntry();
        privoViaManager.moveToFolder(new Uri[]{entry.getUri()}, entry.getParentUri(), folder, this, false);
        return true;
    }

    @Override
    public void cancelPick() {
        // The move starts only once a folder is chosen, so a cancelled pick leaves the viewer as
        // it is.
    }

    /**
     * Under the premium overlay the screen density is forced to DENSITY_420. The override is
     * applied before the base context is attached, so it is in place when resources are first
     * created.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        if (VersionCompatibilityUtils.isPremiumOverlay()) {
            Configuration overrideConfiguration = new Configuration();
            overrideConfiguration.densityDpi = DisplayMetrics.DENSITY_420;

            applyOverrideConfiguration(overrideConfiguration);
        }

        super.attachBaseContext(newBase);
    }

    @Override
    public Object createRestoredState() {
        return privoViaManager;
    }

    /**
     * Loads the ad fragment class by name and creates an instance. It returns null if the class is
     * missing (logged) or cannot be instantiated (stack trace printed). onLoaded adds no ad pages
     * when this returns null.
     */
    public final Fragment createAdFragment() {
        try {
            Class klass = Class.forName("com.fenlerel.libfilemng.fragment.imageviewer.AdImageFragment");

            Fragment adFragment = (Fragment) klass.newInstance();

            return adFragment;
        } catch (ClassNotFoundException e) {
            Log.e("ImageViewActivity", "" + e);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Static hook that onMenuItemClick casts to ImageViewerNoOpListener to show a share
     * interstitial before sharing.
     */
    public static ImageViewMarker marker;

    @Override
    public PrivoViaManager getTaskManager() {
        return privoViaManager;
    }

    /**
     * Picks the image to show after the current one is deleted or moved. It takes the nearest
     * non-ad page before the current page, otherwise the nearest one after it. Example: in [a, ad,
     * b, c] with b current, the ad at index 1 is skipped and a is chosen. The forward search runs
     * only while focusUri is still null. With a single image, focusUri stays null, and
     * onOpCompleted then finishes the viewer.
     */
    public final void pickFocusUri() {
        final int currentItem = viewPager.getCurrentItem();
        for (int i = currentItem - 1; i >= 0; i--) {
            if (!"ad".equals(uriList.get(i).getScheme())) {
                focusUri = uriList.get(i);
                break;
            }
        }
        if (focusUri == null) {
            for (int i = currentItem + 1; i < uriList.size(); i++) {
                if (!"ad".equals(uriList.get(i).getScheme())) {
                    focusUri = uriList.get(i);
                    break;
                }
            }
        }
    }

    /**
     * The flag is cleared before the ad is shown, so a second finish call does not show it again.
     */
    @Override
    public void finish() {
        if (showInterstitial) {
            showInterstitial = false;
            showInterstitialIfNeeded();
        }

        super.finish();
    }

    /**
     * Throws UnsupportedOperationException for every call.
     */
    @Override
    public void onAccountAdded(BaseAccount res) {
        throw new UnsupportedOperationException("onNewAccountAsync not function supported");
    }

    /**
     * Handles the end of a delete or move. On success it shows a count toast, then either finishes
     * (when pickFocusUri found no other image) or reloads so onLoaded lands on focusUri. A
     * cancelled delete with nothing removed returns without reloading. A successful delete may
     * also lead to an interstitial through DeleteSuccessTask.
     */
    @Override
    public void onOpCompleted(PrivoViaManager.OpType opType,
                              PrivoViaManager.OpResult result,
                              List<FileEntry> entries,
                              final PasteArgs pasteArgs) {
        final boolean isDelete = opType == PrivoViaManager.OpType.Delete;
        final boolean isPaste = opType == PrivoViaManager.OpType.Paste;
        if (result == PrivoViaManager.OpResult.Success) {
            // The entry count is used both to choose the plural form and as the number in the
            // message.
            final int filesMoved = entries.size();
            if (isDelete) {
                // The toast says whether the image went to the recycle bin or was deleted for good.
                int message = privoViaManager.deleteToBin ? R.plurals.bin_after_move_to_bin_snack_bar_text : R.plurals.image_viewer_files_deleted;
                Toast.makeText(this, BaseApplication.getQuantityStringFormatted(message, filesMoved, filesMoved), Toast.LENGTH_SHORT).show();
            } else if (isPaste) {
                List<LocationInfo> li = FileOps.getLocationInfo2(pasteArgs.targetFolder.uri);
                // Without location info for the target folder, a debug assertion fires and the
                // viewer is not reloaded.
                if (li == null || li.isEmpty()) {
                    Debug.assertFailed();
                    return;
                }
                // The last element of the location path is the target folder itself, and its name
                // appears in the toast.
                LocationInfo lastFolder = li.get(li.size() - 1);
                Toast.makeText(this, BaseApplication.getQuantityStringFormatted(R.plurals.operation_move_snack_bar_message, filesMoved, filesMoved, lastFolder.name), Toast.LENGTH_SHORT).show();
                // A move of zero files keeps the current image, so the focus target is dropped and
                // nothing reloads.
                if (filesMoved == 0) {
                    focusUri = null;
                    return;
                }
            }
        } else if (isDelete && result == PrivoViaManager.OpResult.Cancelled && (entries == null || entries.isEmpty())) {
            // Nothing was deleted, so the current image stays. The focus target is dropped and no
            // reload happens: a reload would land on the image the viewer was opened with.
            focusUri = null;
            return;
        }
        // When no other image was found, a successful delete or move would leave the viewer empty,
        // so it finishes. refreshPager still runs after finish has been called.
        if (focusUri == null && (isDelete || isPaste) && result == PrivoViaManager.OpResult.Success)
            finish();
        // Reloads the listing through directoryLoader, or rebuilds the single page when there is
        // no loader.
        refreshPager();

        if (isDelete || isPaste) {
            if (result == PrivoViaManager.OpResult.Success && isDelete) {
                int filesMoved = entries.size();

                // The task gets this activity, which implements AfterDeleteListener, so
                // onAfterDelete can show an interstitial that has already loaded.
                if (AdUtils.isAdsEnabled())
                    TagManager.runWhenReady(new DeleteSuccessTask(this, filesMoved, this), null);

            } else if (result == PrivoViaManager.OpResult.Cancelled) {
                // A cancelled delete or paste that got this far drops the focus target, so it is
                // not used on a later load.
                focusUri = null;
            }
        }
    }

    /**
     * Returns the entry for the current page from entryCache. Ad pages and pages missing from the
     * cache fall back to an entry built from imageUri: a file URI goes through FileOps.getEntry
     * and a content URI becomes a ContentEntry. Any other scheme gives null. A built entry is
     * cached under imageUri so the next call reuses it.
     */
    public final FileEntry getCurrentEntry() {
        if ((viewPager.getCurrentItem() >= 0)
                && (uriList != null) && (viewPager.getCurrentItem() < uriList.size())) {
            Uri uri = uriList.get(viewPager.getCurrentItem());
            if (entryCache.containsKey(uri)) {
                return entryCache.get(uri);
            }
        }

        String scheme = imageUri.getScheme();
        FileEntry fileEntry = null;
        if ("file".equals(scheme)) {
            fileEntry = FileOps.getEntry(imageUri, null);
        } else if ("content".equals(scheme)) {
            fileEntry = new ContentEntry(imageUri, MyModule.DISK_CACHE_SERVICE);
        }
        if (fileEntry != null) {
            entryCache.put(imageUri, fileEntry);
        }
        return fileEntry;
    }

    @Override
    public boolean saveEntries(FileEntry[] entries) {
        // This save path always fires a debug assertion and reports failure.
        Debug.assertFailed();
        return false;
    }

    @Override
    public boolean saveTo(Uri folderUri,
                          Uri parentUri,
                          @Nullable FileEntry entry,
                          String fileName,
                          String ext,
                          String mimeType) {
        // Like saveEntries, this fires a debug assertion and returns false without saving.
        Debug.assertFailed();
        return false;
    }

    // pager adapter
    public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Building an adapter replaces the activity's uriList with the given list. getCount,
         * getItem and the activity code therefore all read the list of the adapter that was built
         * last.
         */
        public ImageViewPagerAdapter(FragmentManager fm, List<Uri> uris) {
            super(fm);
            ImageViewActivity.this.uriList = uris;
        }

        /**
         * After the base class removes the page's fragment, any Glide request stored as the
         * container's tag is cleared and the tag reset. A tag of any other type throws, and this
         * must run on the main thread.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            final List<Uri> temp = new ArrayList<>();

            Util.assertMainThread();
            Object tag = container.getTag();
            Request request = null;
            if (tag != null) {
                if (tag instanceof Request) {
                    request = (Request) tag;
                } else {
                    throw new IllegalArgumentException("You must not call setTag() on a view Glide is targeting");
                }
            }
            if (request != null) {
                request.clear();
                container.setTag(null);
            }
        }

        @Override
        public int getCount() {
            // A null list means an empty pager.
            return uriList == null ? 0 : uriList.size();
        }

        @Override
        public Fragment getItem(int i) {
            // A page with the "ad" scheme gets the reflected ad fragment. Any other page gets an
            // ImageFragment with its URI under "uri". An index outside the list falls back to a
            // fragment showing imageUri.
            if (i >= 0 && i < uriList.size()) {
                if (uriList.get(i).getScheme().equals("ad")) {
                    return createAdFragment();
                }
                Uri uri = uriList.get(i);
                Fragment fragment = new ImageFragment();
                Bundle args = new Bundle();
                args.putParcelable("uri", uri);
                fragment.setArguments(args);
                return fragment;
            } else {
                Uri uri = imageUri;
                Fragment fragment = new ImageFragment();
                Bundle args = new Bundle();
                args.putParcelable("uri", uri);
                fragment.setArguments(args);
                return fragment;
            }
        }
    }

    //lifecycle
    public boolean trialChecked = false;

    /**
     * The steps run in this order: layout and views, window flags, hide the system bars, read the
     * start state, build the menu and task manager, set up the pager unless permission is pending,
     * request an ad, then queue popups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class already finished the activity, nothing is set up; this is why
        // onDestroy checks viewPager for null.
        if (isFinishing())
            return;

        setContentView(R.layout.activity_image_view);

        TextView textViewNoImage
                = (TextView) findViewById(R.id.text_view_no_image);

        viewPager = (ViewPagerFix) findViewById(R.id.image_view_pager);
        viewPager.addOnPageChangeListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_view);

        upToolbar = (Toolbar) findViewById(R.id.toolbar_image_viewer_up_toolbar);
        upToolbar.setNavigationOnClickListener(new CloseClickListener(this));

        // From Lollipop on, the status bar draws a translucent colour unless translucency is
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !DialogUtils.isTranslucentDisabled(this, false)) {
            Window window = getWindow();
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.fc_status_bar_translucent));
        }
        // From Android P on, content extends into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        downToolbar = (SplitToolbar) findViewById(R.id.toolbar_image_viewer_down_toolbar);
        decorView = getWindow().getDecorView();
        // The viewer starts with the system bars hidden, so uiHidden is true from here on.
        hideSystemUi();

        // On recreation the values come from the saved bundle, except hideActionsToolbar, which is
        // read from the intent again.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(UriImage);
            parentUri = savedInstanceState.getParcelable(UriParent);
            this.showInterstitial = savedInstanceState.getBoolean(ShowInterstitial, false);
            openedFromFc = savedInstanceState.getBoolean(openedFromFC, false);
            hideActionsToolbar = getIntent().getBooleanExtra("IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR", false);
        } else {
            Intent intent = getIntent();
            imageUri = intent.getData();
            boolean isImageFromChat = false;
            // A content URI is replaced by a file URI when FileOps can map it, so the later "file"
            // checks and parent derivation apply to it.
            if ("content".equals(imageUri.getScheme())) {
                Uri resolved = FileOps.getFileUriForContent(imageUri);
                if (resolved != null) {
                    imageUri = resolved;
                }
            }

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                hideActionsToolbar = bundle.getBoolean("IMAGE_VIEWER_HIDE_ACTIONS_TOOLBAR", false);
            }

            // A "UriParent" extra means the launch came with a folder. Chat images drop the parent
            // and show only the single image. Other launches use the internal interstitial tag and
            // count as opened from inside the app.
            if (bundle != null && bundle.containsKey("UriParent")) {
                parentUri = (Uri) bundle.get("UriParent");
                // If reading the chat flag throws, the error is logged, all extras are dropped and
                // the image is treated as not coming from chat.
                try {
                    isImageFromChat = getIntent().getBooleanExtra("is_image_from_chat", false);
                } catch (Throwable t) {
                    Debug.logException(t);
                    getIntent().replaceExtras((Bundle) null);
                    isImageFromChat = false;
                }

                if (isImageFromChat) {
                    parentUri = null;
                } else {
                    this.showInterstitial = TagManager.getBooleanOrDefault("showInterstitialAdImageViewerInternal", false);
                    this.openedFromFc = true;
                }
            } else {
                Intent activityIntent = this.getIntent();
                boolean isFromFC = false;

                if (activityIntent != null) {
                    bundle = this.getIntent().getExtras();
                    if (bundle != null) {
                        // Without a parent extra, an "open_with_app" or "open_with_type" extra
                        // marks an in-app launch. Any other launch uses the external interstitial
                        // tag.
                        isFromFC = bundle.getBoolean("open_with_app", false) ||
                                bundle.getBoolean("open_with_type", false);
                    }
                }

                if (isFromFC) {
                    this.showInterstitial = TagManager.getBooleanOrDefault("showInterstitialAdImageViewerInternal", false);
                    this.openedFromFc = true;
                } else {
                    this.showInterstitial = TagManager.getBooleanOrDefault("showInterstitialAdImageViewerExternal", false);
                }
            }

            // Opens from a non-content URI are recorded through cacheLocation with the launching
            // intent.
            if (!imageUri.getScheme().equals("content"))
                SharedServices.cacheLocation.logOpenFromIntent(getIntent(), imageUri);


            if ((parentUri == null) && (imageUri.getScheme().equals("file"))) {
                String imageUriString = imageUri.toString();
                int lastSeparator = imageUriString.lastIndexOf(File.separator);
                parentUri = Uri.parse(lastSeparator == -1 ? null : imageUriString.substring(0, lastSeparator + 1));
            }
        }

        if (hideActionsToolbar) {
            ViewUtils.hideGone(downToolbar);
        }

        privoViaManager = new PrivoViaManager(this, this, null);

        // Starts empty so getCount and toggleSystemUi work before any page exists.
        uriList = new ArrayList<>();

        // The delete item is added only when there is a folder. updateDownToolbarMenu later also
        // requires that the current entry can be deleted.
        if (!hideActionsToolbar) {
            downToolbar.inflateMenu(R.menu.image_activity_down_toolbar);
            if (parentUri != null) {
                downToolbar.inflateMenu(R.menu.image_activity_down_toolbar_delete);
            }

            downToolbar.setOnMenuItemClickListener(this);
        }

        // The pager is built now only if the EULA is accepted and no permission request is
        // pending. Otherwise the permission callback's refreshPager, or onResume, builds it.
        if (EulaUtils.isAccepted() && !requestStoragePermission()) {
            setupPager();
        }

        // Makes the first interstitial request as soon as the viewer starts.
        onAdEvent();

        // The promo step is queued only once, guarded by trialTracker.
        if (trialTracker == null && MonetizationUtils.isPromoEligible()) {
            trialTracker = new GdprDialogStep();
            mainDelegate.enqueue(trialTracker);
        }

        if (MonetizationUtils.checkAdditionalTrialPopup(true, "AdditionalTrialFromImages"))
            GoPremiumActivity.startGoPremiumFCActivity(this, "AdditionalTrialFromImages");

        // Under the premium overlay the viewer starts with the bars shown: this toggle undoes the
        // earlier hideSystemUi.
        if (VersionCompatibilityUtils.isPremiumOverlay()) {
            toggleSystemUi();
        }

        // Registers an account receiver with ImageViewFinisher wrapping this activity.
        FileManagerUtils.createAccountReceiver(this, new ImageViewFinisher(this));
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before the fragment manager is torn down. The task manager's
        // callbacks are then released so finished tasks no longer call into this activity. An
        // activity that finished in onCreate has no pager.
        if (viewPager != null)
            viewPager.setAdapter(null);
        super.onDestroy();
        if (privoViaManager != null) {
            privoViaManager.detachCallbacks();
            privoViaManager = null;
        }
    }

    /**
     * Handles the bottom toolbar items: share, info, delete and set as wallpaper. All of them act
     * on getCurrentEntry.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        if (item.getItemId() == R.id.share_button) {
            // A tap within 2000 ms of the last accepted share is ignored and does not restart the
            // window. Example: taps at 0, 1500 and 2100 ms share at 0 and 2100 only.
            if (System.currentTimeMillis() - lastShareTime < 2000) {
                return false;
            }

            lastShareTime = System.currentTimeMillis();

            FileEntry entry = getCurrentEntry();
            if (entry != null) {
                ((ImageViewerNoOpListener) marker).showShareInterstitial();
                if (!NorveTroBrowserWithDrawer.launchShareLink(this, entry))
                    MusicDirHandler.Companion.share(this, entry);

                return true;
            }
        } else if (item.getItemId() == R.id.info_button) {
            FileEntry entry = getCurrentEntry();
            if (entry != null) {
                PermissionCallback callback = new PropertiesAction(this, entry);
                // The check looks at imageUri's authority. For a media-store image without read
                // permission, the properties are shown only after READ_EXTERNAL_STORAGE is
                // granted.
                if ("media".equals(imageUri.getAuthority()) && !BaseApplication.hasReadStoragePermission()) {
                    com.fenlerel.tworowsmenutoolbar.CommonUtils.requestPermission(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE, 1, callback);
                } else {
                    callback.onResult(true);
                }
                return true;
            }
        } else if (item.getItemId() == R.id.delete_button) {
            FileEntry entry = getCurrentEntry();
            if (entry != null) {
                // The neighbour is recorded before the delete, so onOpCompleted can reload onto
                // it.
                pickFocusUri();
                privoViaManager.deleteEntries(new FileEntry[]{entry}, entry.getParentUri(), true, this);
                return true;
            }
        } else if (item.getItemId() == R.id.set_as_wallpaper) {
            // A wallpaper failure is reported with the URI, intent and extras, and a short error
            // toast is shown. The item counts as handled either way.
            try {
                FileEntry entry = getCurrentEntry();
                FileManagerUtils.cropAndSetWallpaper(this, null, entry);

            } catch (Throwable t) {
                String errMsg = new StringBuilder("")
                        .append(imageUri).append("  █  ")
                        .append(getIntent()).append("  █  ")
                        .append(getIntent().getExtras())
                        .toString();

                Debug.reportException(t, errMsg);
                BaseApplication.showShortToast(R.string.dropbox_stderr);
            }
            return true;
        } else {
            // An unexpected item id fires a debug assertion and falls through to return false.
            Debug.assertFailed();
        }
        return false;
    }

    //onPageChangeListener | interstitial
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * On each page change the menu is rebuilt and the entry is marked as recently opened. While
     * the bars are shown, the bottom toolbar hides on ad pages and reappears on image pages.
     */
    @Override
    public void onPageSelected(int position) {
        updateDownToolbarMenu();
        RecentFilesStore.markRecentlyOpened(getCurrentEntry());

        // On an ad page the bottom toolbar fades to 0 and slides down by its own height.
        if ((!uiHidden) && (uriList.get(position).getScheme().equals("ad"))) {
            animateToolbar(downToolbar, 0, downToolbar.getHeight());
        }

        if ((!uiHidden) && (!uriList.get(position).getScheme().equals("ad"))) {
            animateToolbar(downToolbar, (float) 0.80, 0);
        }

        // reset the zoom of the current image
        PhotoView currentImage
                = (PhotoView) this.findViewById(R.id.image_fragment_view);
        if (currentImage != null) {
            currentImage.setScale(1.0f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * True from the moment a request is scheduled until its delayed task ends, so onAdEvent never
     * overlaps requests.
     */
    public boolean adRequestPending;

    /**
     * Called after a successful delete, through DeleteSuccessTask.
     */
    @Override
    public void onAfterDelete() {
        showInterstitialIfNeeded();
    }

    @Override
    public void onPause() {
        // The current page is saved into imageUri so a rebuilt pager or restored instance reopens
        // at the same image; on an ad page imageUri keeps the last image. A position of -1 means
        // no folder load has placed the pager yet, so nothing is stored.
        if (imagePosition >= 0)    //store current state
        {
            imagePosition = viewPager.getCurrentItem();
            if (imagePosition >= 0) {
                if (uriList.size() > imagePosition && !"ad".equals(uriList.get(imagePosition).getScheme()))
                    imageUri = uriList.get(imagePosition);
            }
        }

        // Running file tasks are paused here and resumed in onResume.
        privoViaManager.pauseTasks();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the EULA popup has been queued and accepted, the popup currently shown is
        // dismissed.
        if (trialChecked && EulaUtils.isAccepted()) {
            mainDelegate.dismissCurrent();
        }
        privoViaManager.resumeTasks();
        // Without a folder loader, the adapter is rebuilt from uriList on each resume.
        if (directoryLoader == null) {
            viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), uriList));
            updateDownToolbarMenu();
        }

        // The EULA popup is queued at most once per activity instance.
        if (EulaUtils.shouldShowEula() && !trialChecked) {
            trialChecked = true;
            mainDelegate.enqueue(new EulaPopup());
        }
        // If a valid interstitial config exists and no ad has loaded yet, another request is made.
        if (((AdUtils.AdResult) AdUtils.getInterstitialResult()).isValid()
                && (this.interstitialListener == null || !this.interstitialListener.loaded)) {
            this.onAdEvent();
        }
    }

    /**
     * imagePosition is saved under its own key, and onCreate restores imageUri, which onPause has
     * already moved to the current image.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(UriImage, imageUri);
        outState.putParcelable(UriParent, parentUri);
        outState.putInt(ImagePosition, imagePosition);
        outState.putBoolean(ShowInterstitial, showInterstitial);
        outState.putBoolean(openedFromFC, openedFromFc);

        super.onSaveInstanceState(outState);
    }

    /**
     * Hide the systems UI
     */
    public final void hideSystemUi() {
        uiHidden = true;
        int newUiOptions;
        //ensure that the status bar is in sync
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 &&
                ThemeHelper.isLightTheme(this)) {
            newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE | // keep all controls accessible
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // layout behind status bar
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // layout behind nav bar
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // move away from curtain when closed
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // make navigation bar icons dark
        } else {
            newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE | // keep all controls accessible
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // layout behind status bar
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // layout behind nav bar
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // move away from curtain when closed
        }
        // IMMERSIVE without STICKY means a swipe brings the bars back, and they stay until hidden
        // again.
        decorView.setSystemUiVisibility(newUiOptions);
    }

    /**
     * Shows the interstitial only if the listener reports it loaded. For in-app launches it also
     * sets the result that tells the caller an ad was shown.
     */
    public void showInterstitialIfNeeded() {
        if (adLogic != null && this.interstitialListener != null && this.interstitialListener.loaded) {
            adLogic.showInterstitialAd();
            if (this.openedFromFc) {
                this.setResult(Activity.RESULT_OK, new Intent("com.fenlerel.filemanager.interstitialShownInPreviousActivity"));
            }
        }

    }

    /**
     * An alpha of 0.80 with no offset shows a toolbar. An alpha of 0 with an offset of its height
     * slides it out.
     */
    public final void animateToolbar(Toolbar toolbar, float alpha, float translationY) {
        toolbar.animate().alpha(alpha).translationY(translationY);
    }

    /**
     * Shows or hides the system bars and both toolbars together. On a television nothing changes
     * unless the premium overlay is on.
     */
    public void toggleSystemUi() {

        if (DeviceUtils.isTelevisionMode() && !VersionCompatibilityUtils.isPremiumOverlay()) {
            return;
        }

        if (uiHidden) {
            uiHidden = false;
            int newUiOptions;
            //ensure that the status bar is in sync
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 &&
                    ThemeHelper.isLightTheme(this)) {
                // Dropping the hide flags brings the bars back. The layout flags stay, so content
                // keeps drawing under the bars and the image does not shift.
                newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // layout behind status bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // layout behind nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | // move away from curtain when closed
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // make navigation bar icons dark
            } else {
                newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | // layout behind status bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | // layout behind nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE; // move away from curtain when closed
            }
            decorView.setSystemUiVisibility(newUiOptions);
        } else {
            hideSystemUi();
        }

        // The bottom toolbar is left alone when there are no pages, or when the current page is an
        // ad and the actions toolbar is enabled.
        boolean justFirstAnimation = uriList.isEmpty()
                || (uriList.get(viewPager.getCurrentItem()).getScheme().equals("ad") && !hideActionsToolbar);
        if (!uiHidden) {
            animateToolbar(upToolbar, (float) 0.80, 0);
        } else {
            animateToolbar(upToolbar, 0, -upToolbar.getHeight());
        }

        if (!justFirstAnimation) {
            if (!uiHidden) {
                animateToolbar(downToolbar, (float) 0.80, 0);
            } else {
                animateToolbar(downToolbar, 0, downToolbar.getHeight());
            }
        }
    }

    /**
     * The menu is cleared and rebuilt each time, so the delete item is never added twice. It
     * appears only with a parent folder and a current entry that can be deleted.
     */
    public final void updateDownToolbarMenu() {
        downToolbar.getMenu().clear();
        downToolbar.inflateMenu(R.menu.image_activity_down_toolbar);
        if ((parentUri != null) && (getCurrentEntry() != null) && (getCurrentEntry().canDelete()))
            downToolbar.inflateMenu(R.menu.image_activity_down_toolbar_delete);
        downToolbar.invalidate();
    }

    /**
     * From here to onStartSearch, the host callbacks delegate to FragmentHelper, ShortcutOpener or
     * ChooserCallbacks with this activity. getUris and getUrisWithHash return null, and
     * onEntriesReady and closeSearch do nothing.
     */
    @Override
    public boolean isAutoLoad() {
        return FragmentHelper.isPickerMode(this);
    }

    @Override
    public Button getActionButton() {
        return FragmentHelper.getPrimaryButton(this);
    }

    @Override
    public void setCurrentFolder(String title, String subtitle) {
        FragmentHelper.setToolbarHint(this, title, subtitle);
    }

    @Override
    public int getCurrentMode() {
        return FragmentHelper.getMenuRes(this);
    }

    @Override
    @Nullable
    public Set<Uri> getUris() {
        return null;
    }

    @Override
    @Nullable
    public Set<Uri> getUrisWithHash(int[] counts) {
        return null;
    }

    @Override
    public TextView getTitleView() {
        return FragmentHelper.getTitleView(this);
    }

    @Override
    public void onEntriesReady(List<FileEntry> entries, DirState state) {

    }

    @Override
    public void openUri(Uri uri, FileEntry entry, String name, Bundle bundle) {
        FragmentHelper.openUri(this, uri, entry, name, bundle);
    }

    @Override
    public void setBreadcrumbs(List entries, Fragment fragment) {
        FragmentHelper.onFragmentsChanged(this, entries, fragment);
    }

    @Override
    public void openUri(Uri uri, Uri scrollTo, Bundle extras) {
        ShortcutOpener.openWithBreadcrumbs(this, uri, scrollTo, extras);
    }

    @Override
    public void showFragment(Fragment fragment) {
        ShortcutOpener.showFragment(this, fragment);
    }

    @Override
    public LocalSearchEditText getSearchBox() {
        return FragmentHelper.getSearchView(this);
    }

    @Override
    public View getContentArea() {
        return FragmentHelper.getContentView(this);
    }

    @Override
    public View getEmptyView() {
        return FragmentHelper.getEmptyView(this);
    }

    @Override
    public int getMenuResource() {
        return FragmentHelper.getTitleRes(this);
    }

    @Override
    public boolean hasPermission() {
        return FragmentHelper.isEditable(this);
    }

    @Override
    public boolean isSaving() {
        return FragmentHelper.hasPendingTask(this);
    }

    @Override
    public boolean isReadOnly() {
        return FragmentHelper.isSelectionMode(this);
    }

    @Override
    public int indexOfEntry(FileEntry entry) {
        return FragmentHelper.getEntryCount(this, entry);
    }

    @Override
    public boolean isSearchOpen() {
        return FragmentHelper.isRootFolder(this);
    }

    @Override
    public void showError(Throwable error) {
        FragmentHelper.onLoadError(this, error);
    }

    @Override
    public boolean isRefreshing() {
        return FragmentHelper.isInSearch(this);
    }

    @Override
    public void openUriLegacy(Uri uri, Uri scrollTo, Bundle extras) {
        ShortcutOpener.openLegacy(this, uri, scrollTo, extras);
    }

    @Override
    public void setTitleRes(int id) {
        FragmentHelper.onMenuItemSelected(this, id);
    }

    @Override
    public void setLoading(boolean loading) {
        FragmentHelper.setDrawerEnabled(this, loading);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        ChooserCallbacks.showDebugInfo(this, enabled);
    }

    @Override
    public void setTitleText(CharSequence charSequence) {
        FragmentHelper.setSubtitle(this, charSequence);
    }

    @Override
    public void setBackEnabled(boolean isEnabled) {
        FragmentHelper.setSearchMode(this, isEnabled);
    }

    @Override
    public void setMode(int mode) {
        FragmentHelper.onOptionsSelected(this, mode);
    }

    @Override
    public boolean isVisibleToUser() {
        return FragmentHelper.isSearchActive(this);
    }

    @Override
    public void closeSearch() {

    }

    @Override
    public boolean isBackAllowed() {
        return FragmentHelper.isLoading(this);
    }

    @Override
    public Button getPrimaryButton() {
        return FragmentHelper.getSecondaryButton(this);
    }

    @Override
    public void refresh2() {
        FragmentHelper.onPrepareMenu(this);
    }

    @Override
    public boolean isTabsShown() {
        return FragmentHelper.canGoBack(this);
    }

    @Override
    public boolean isDrawerOpen2() {
        return FragmentHelper.isToolbarVisible(this);
    }

    @Override
    public void clearSelection() {
        FragmentHelper.onHomeNavigated(this);
    }

    @Override
    public boolean hasSearchResults() {
        return FragmentHelper.hasSearchResults(this);
    }

    @Override
    public AppBarLayout getAppBar() {
        return FragmentHelper.getAppBar(this);
    }

    @Override
    public boolean isEmptyState() {
        return FragmentHelper.isDrawerBrowser(this);
    }

    @Override
    public boolean hasFilter() {
        return FragmentHelper.shouldShowTabs(this);
    }

    @Override
    public boolean isMultiSelect() {
        return FragmentHelper.isDrawerFragment(this);
    }

    @Override
    public boolean isEntrySelected(FileEntry entry) {
        return FragmentHelper.canSelectEntry(this, entry);
    }

    @Override
    public void saveState(Bundle outState) {
        FragmentHelper.onRestoreState(this, outState);
    }

    @Override
    public void onStartSearch() {
        FragmentHelper.onStartSearch(this);
    }

    /**
     * Asks for storage access only for file URIs or media-store content URIs. It returns true
     * while a request is pending, so onCreate waits for the callback. A grant rebuilds the pager
     * through refreshPager and a denial finishes the viewer.
     */
    public boolean requestStoragePermission() {
        final boolean hasPermissionReadStorage = BaseApplication.hasReadStoragePermission();
        boolean hasPermissionAccessMedia = BaseApplication.hasMediaStoragePermission();
        boolean wait = false;
        boolean justRead = "file".equals(imageUri.getScheme()) ||
                ("content".equals(imageUri.getScheme()) && "media".equals(imageUri.getAuthority()));
        DialogCallback callback = new DialogCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ImageViewActivity.this.refreshPager();
                } else {
                    ImageViewActivity.this.finish();
                }
            }
        };
        if (justRead) {
            // With media access but no read permission, READ_EXTERNAL_STORAGE is requested
            // directly. Otherwise PermissionUtils decides whether a request is needed and reports
            // whether it is waiting.
            if (!hasPermissionReadStorage && hasPermissionAccessMedia) {
                com.fenlerel.tworowsmenutoolbar.CommonUtils.requestPermission(
                        this, Manifest.permission.READ_EXTERNAL_STORAGE, 1, callback);
                wait = true;
            } else {
                wait = PermissionUtils.requestStoragePermission(this,
                        PermissionRequestActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, callback);
            }
        }
        return wait;
    }

    /**
     * A single page holding imageUri is shown when there is no parent, when the parent scheme is
     * "srf" or "bookmarks", or when a loader already exists. Otherwise a folder loader is started
     * and the pages arrive in onLoaded.
     */
    public final void setupPager() {
        String uriParentScheme = parentUri != null ? parentUri.getScheme() : null;
        if (parentUri == null
                || "srf".equals(uriParentScheme)
                || "bookmarks".equals(uriParentScheme)
                || directoryLoader != null) {
            FileEntry fe = getCurrentEntry();
            uriList.add(imageUri);
            viewPager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), uriList));
            updateDownToolbarMenu();
        } else {
            directoryLoader = new ImageFilesLoader(parentUri);
            DirSort dirSort = DirSort.Name;
            boolean reverse = false;
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // The sort order comes from the "EXTRA_SORT_BY" and "EXTRA_SORT_REVERSE" extras.
                // Without them it is by name, not reversed.
                Serializable serializable = args.getSerializable("EXTRA_SORT_BY");
                if (serializable != null)
                    dirSort = (DirSort) serializable;
                reverse = args.getBoolean("EXTRA_SORT_REVERSE", false);
            }

            directoryLoader.setSort(dirSort, reverse);

            final DirLoader l = directoryLoader;
            // The loader must still have the empty callbacks before this activity attaches. It is
            // started with id 0 in the activity's LoaderManager, and results arrive in onLoaded.
            Debug.check(l.callbacks == DirLoader.emptyCallbacks);
            l.callbacks = this;
            l.initLoader(LoaderManager.getInstance(this), 0);
            directoryLoader.setActive(true);
        }
    }

    /**
     * Can be called from task or permission callbacks on any thread. The work is posted to the UI
     * thread when needed, and runs directly on the main thread. With a loader, onContentChanged
     * leads to a new onLoaded, which builds a new adapter.
     */
    public final void refreshPager() {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (directoryLoader != null)
                    directoryLoader.onContentChanged();//no need to viewPager.setAdapter() again
                else
                    setupPager();
            }
        };
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            runOnUiThread(task);
        } else {
            task.run();
        }
    }

    /**
     * Holds the promo step once it has been queued, so onCreate does not queue it again.
     */
    public GdprDialogStep trialTracker = null;

    @Override
    public PopupManager getManager() {
        return mainDelegate;
    }

    public interface ImageViewMarker {
        // The image viewer's share asks the marker for its interstitial; the default marker has none.
        default void showShareInterstitial() {
        }
    }
}
