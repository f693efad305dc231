/*
 * Adapts a showcase hint to the agitation bar contract without drawing bar content of its own:
 * message and button text return null and binding does nothing. The type given at construction
 * picks a view provider for the target. init decides once, from the stored 'hasShot' flag, whether
 * the hint is still due. isValidForAgitationBar checks the controller's activity, its current
 * fragment and the target view, so setAgitationBarController must run before any check can pass.
 * When shown, the hint goes to ShowcasePresenter after a short delay and the bar is dismissed at
 * once.
 */
package app.backup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.filemano.R;
import com.fenlerel.files.home.MelveTorFragment;
import com.fenlerel.libfilemng.fragment.base.BasicDirFragment;

import app.core2.BaseApplication;
import e.k.x0.notification.ConditionsProvider;
import agitation.AgitationBar;
import agitation.AgitationBarController;
import agitation.AgitationBarView;
import app.about.utils.ActivityUtils;
import app.files.PermissionUtils;
import prefs.sync.PrefsUtil;
import ui.showcase.ShowcasePresenter;
import ui.showcase.ViewTarget;

public class AgitationBarItem implements AgitationBarView {
    /**
     * Milliseconds the main handler waits before showing the showcase after onShow.
     */
    private static final int SHOWCASE_DELAY = 100;
    public int barId;
    public int barFlags;
    public int barType;
    public @Nullable ConditionsProvider.ConditionsReadyListener conditionsListener = null;
    public ViewTarget.ViewProvider viewProvider;
    public AgitationBar.Controller controller = null;
    public ShowcasePresenter helper = new ShowcasePresenter();
    /**
     * Null until assigned; areConditionsReady needs this and conditionsMet assigned, and
     * isValidForAgitationBar needs both true.
     */
    public Boolean readyFlag = null;
    /**
     * Set once by init from the stored flags; null means init has not run yet.
     */
    public Boolean conditionsMet = null;

    public AgitationBarItem(int id, int flags, int type, Activity activity) {
        barId = id;
        barFlags = flags;
        barType = type;
        // Types 2 to 5 get a provider; any other type leaves viewProvider null.
        if (barType == 3) {
            viewProvider = new ViewTarget.ViewProvider() {
                public View[] views = new View[1];

                @Override
                public View getView() {
                    // findActivity puts the current fragment's root view in views[0], so the tile
                    // is searched only inside that fragment.
                    FileBrowserActivity activity = findActivity(views);
                    if (activity == null)
                        return null;
                    View vaultView = views[0].findViewWithTag("VAULT_TILE_TAG");
                    if (vaultView == null)
                        return null;
                    View bannerContainer = activity.findViewById(R.id.ad_banner_container);
                    // the vault tile is not a valid target while the ad banner covers it
                    boolean overlapping = false;
                    if (bannerContainer != null) {
                        int[] vaultLocation = new int[2];
                        int[] bannerLocation = new int[2];
                        vaultView.getLocationOnScreen(vaultLocation);
                        bannerContainer.getLocationOnScreen(bannerLocation);
                        Rect vaultRect = new Rect(vaultLocation[0], vaultLocation[1],
                                vaultLocation[0] + vaultView.getWidth(), vaultLocation[1] + vaultView.getHeight());
                        Rect bannerRect = new Rect(bannerLocation[0], bannerLocation[1],
                                bannerLocation[0] + bannerContainer.getWidth(), bannerLocation[1] + bannerContainer.getHeight());
                        // intersect returns whether the two on-screen rectangles overlap, and also
                        // shrinks vaultRect to the overlap; vaultRect is not read afterwards.
                        overlapping = vaultRect.intersect(bannerRect);
                    }
                    if (!overlapping)
                        return vaultView;
                    else
                        return null;
                }
            };
        }
        else if (barType == 2 || barType == 4) {
            viewProvider = new EditMenuViewProvider(this);
        }
        else if (barType == 5)
            viewProvider = new CreateMenuAnchor(this, activity);
    }

    public static boolean isShowcaseShown(int id) {

        // An id of -1 never counts as shown; otherwise id 3, for example, reads 'hasShot3' from
        // the 'showcase_internal' preferences, false when absent.
        if (id != -1) {
            String key = "hasShot" + id;
            SharedPreferences sharedPreferences = PrefsUtil.getPrefs("showcase_internal");
            return sharedPreferences.getBoolean(key, false);
        }
        return false;
    }

    @Nullable
    public FileBrowserActivity findActivity(@Nullable View[] holder) {
        if (Debug.checkSilently(controller == null))
            return null;
        // The controller's activity must implement PermissionUtils.PermissionGate, as it is cast
        // before any type check; when the gate reports allowed, only type 5 goes on.
        PermissionUtils.PermissionGate permissionGate = (PermissionUtils.PermissionGate) ((AgitationBarController) controller).activity;
        if (permissionGate.isAllowed() && barType != 5)
            return null;
        Activity activity = ((AgitationBarController) controller).activity;
        if (!(activity instanceof FileBrowserActivity))
            return null;
        FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) activity;
        Fragment fragment = fileBrowserActivity.getCurrentFragment();
        if (!(fragment instanceof BasicDirFragment))
            return null;
        BasicDirFragment dirFragment = (BasicDirFragment) fragment;
        // Types other than 5 need the MelveTorFragment; type 5 accepts any BasicDirFragment.
        if (!(dirFragment instanceof MelveTorFragment || barType == 5))
            return null;
        boolean showingAd = fileBrowserActivity.contentFragment != null;
        if (showingAd)
            return null;
        // An open drawer also calls dismissShowcase on the presenter before refusing.
        if (fileBrowserActivity.isDrawerOpen()) {
            helper.dismissShowcase(false);
            return null;
        }
        // With a holder, a fragment without a view also refuses; isValidForAgitationBar passes
        // null and so does not need the view.
        if (holder != null) {
            if (fragment.getView() == null)
                return null;
            holder[0] = fragment.getView();
        }
        return fileBrowserActivity;
    }

    @Override
    public boolean areConditionsReady() {
        // True once both flags are assigned, even if either is false.
        return conditionsMet != null && readyFlag != null;
    }

    public final void notifyListener() {
        if (conditionsListener != null)
            conditionsListener.onConditionsReady(this);
    }

    @Override
    public void init() {
        boolean ready = false;
        // Type 2 also needs a navigation drawer; type 5 and any other type end with false.
        if (barType == 2)
            ready = ActivityUtils.hasNavigationDrawer() && !isShowcaseShown(2);
        else if (barType == 3)
            ready = !isShowcaseShown(3);
        else if (barType == 4)
            ready = !isShowcaseShown(4);
        // Only the first call assigns and notifies; later calls recompute ready but change
        // nothing.
        if (conditionsMet == null) {
            conditionsMet = ready;
            notifyListener();
        }
    }

    @Override
    public boolean isRunningNow() {
        // Boolean.TRUE.equals treats an unset null flag as false.
        return Boolean.TRUE.equals(conditionsMet);
    }

    @Override
    public boolean isValidForAgitationBar() {
        // The activity check runs first; the type 3 provider calls findActivity again with its own
        // holder.
        if (findActivity(null) == null)
            return false;
        if (Debug.checkSilently(viewProvider == null))
            return false;
        if (viewProvider.getView() == null)
            return false;
        return Boolean.TRUE.equals(conditionsMet) && Boolean.TRUE.equals(readyFlag);
    }

    @Override
    public void refresh() {

    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public String getActionButtonText() {
        return null;
    }

    @Override
    public void onBindView(@NonNull ViewGroup holder) {
    }

    @Override
    public void onShow() {
        if (controller == null)
            return;
        // The finally block dismisses the bar even if the cast or the post throws; the showcase is
        // shown 100 ms after the post.
        try {
            Activity activity = ((AgitationBarController) controller).activity;
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helper.show(viewProvider, activity, barId, barFlags, barType);
                }
            }, SHOWCASE_DELAY);

        }
        finally {
            ((AgitationBarController) controller).dismiss();
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDismiss() {
    }


    @Override
    public void setAgitationBarController(AgitationBar.Controller controller) {
        this.controller = controller;
    }

    @Override
    public void setOnConditionsReadyListener(ConditionsProvider.ConditionsReadyListener listener) {
        conditionsListener = listener;
        // The new listener is called at once, even before init has decided, and again by init if
        // still registered then.
        notifyListener();
    }
}
