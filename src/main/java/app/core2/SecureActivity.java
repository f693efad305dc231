/*
 * Base activity that refuses intents from other apps when they carry URIs pointing into this app's
 * data, and that defers fragment work until it is safe. postFragmentSafe queues runnables until
 * the window has drawn and fragment state is not saved. A 1x1 spy view added to the decor marks
 * the activity as displayed from its onDraw. When work is waiting, it schedules
 * SpyDrawResetRunnable 50 ms later. onStop clears the displayed state, and onResume invalidates
 * the spy so it draws and sets it again.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlerel.android.ui.Debug;

import net.ixrino.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Security hooks and utils
 */
public class SecureActivity extends AppCompatActivity {

    /**
     * When null, securityCheck lets every intent through.
     */
    @Nullable
    static public SecurityHooks hooks;
    /**
     * Process-wide, so the ops1205 user id is set at most once per process.
     */
    private static boolean ops1205;

    /**
     * postFragmentSafe only adds to this queue on the main thread.
     */
    private List<Runnable> fragPosted = new ArrayList<>();
    private boolean displayed;
    private boolean stopped;
    private boolean destroyed;
    private View spy;
    boolean spyDrawPosted;

    public static void assertSubclass(Activity a) {
        if (!(a instanceof SecureActivity))
            throw new AssertionError();
    }

    /**
     * Active only in test mode: it checks that the manifest declares this activity as not
     * exported, and logs the error if the component cannot be found.
     */
    private void assrtNotExported() {
        if (!Debug.isTestMode)
            return;

        PackageManager pm = getPackageManager();
        try {
            ActivityInfo ai = pm.getActivityInfo(getComponentName(), 0);
            Debug.check(!ai.exported);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.logException(e);
        }
    }

    /**
     * Work posted after destruction is dropped. Otherwise it runs at once only when runNow allows
     * it, and is queued if not.
     */
    private void postFragmentSafeImpl(@NonNull Runnable action) {
        if (isDestroyed())
            return;

        if (!runNow())
            fragPosted.add(action);
        else
            action.run();
    }

    /**
     * The size is re-read on each pass. While the queue is non-empty, runNow is false, so anything
     * posted by a running action is appended and still runs in this same loop before the clear.
     */
    final void run() {
        for (int i = 0; i < fragPosted.size(); i++)
            fragPosted.get(i).run();
        fragPosted.clear();
    }

    /**
     * Requiring an empty queue keeps the order: a new action cannot run ahead of ones already
     * waiting.
     */
    private boolean runNow() {
        return displayed && fragPosted.isEmpty() &&
                ! getSupportFragmentManager().isStateSaved();
    }

    /**
     * Checks run in this order: no hooks passes; a subclass opt-out passes after the test-mode
     * export check; a call from this package passes. Otherwise the check fails if the data URI,
     * the single EXTRA_STREAM, or any URI in an EXTRA_STREAM list points into app data.
     */
    private boolean securityCheck() {
        if (hooks == null)
            return true;

        if (skipSecurityCheckNonExportedActivity()) {
            assrtNotExported();
            return true;
        }

        {
            String pkgName = BaseApplication.get().getPackageName();
            // getCallingPackage is non-null only for activities started for a result, so plain
            // launches go on to the URI checks.
            String caller = getCallingPackage();
            if (pkgName.equals(caller)) {
                return true;
            }
        }

        SecurityHooks appdataChecker = SecureActivity.hooks;

        Uri dataUri = getIntent().getData();
        if (appdataChecker.isAppDataUri(dataUri))
            return false;

        Uri streamUri = null;
        // An extra that cannot be read as this type is treated as absent.
        try {
            streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        } catch (Throwable th) {
        }
        if (appdataChecker.isAppDataUri(streamUri))
            return false;

        List<Uri> streamUris = null;
        try {
            streamUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } catch (Throwable th) {
        }

        if (streamUris != null)
            for (Uri uri : streamUris)
                if (appdataChecker.isAppDataUri(uri))
                    return false;

        return true;
    }

    @Override
    public boolean isDestroyed() {
        // Set by this class after super.onDestroy, so it reports false until destruction has run.
        return destroyed;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app is initialised before the check, because the check and the failure logging use
        // BaseApplication.get().
        BaseApplication.initApp(this);

        // On failure, an event naming the caller and this class is logged, and the activity
        // finishes before any view setup.
        if (!securityCheck()) {
            Debug.assertFailed("security check failed");
            BaseApplication.get().logEvent("fc8112", getCallingPackage(), "self", getClass().getName());
            finish();
            return;
        }

        View decorView = getWindow().getDecorView();
        // checkFatal is given whether the decor is a ViewGroup, plus the decor class name (or
        // "null") as detail; the spy is added only when that holds.
        if (Debug.checkFatal(decorView instanceof ViewGroup,
                decorView == null ? "null": decorView.getClass().getName())) {
            ViewGroup decor = (ViewGroup) decorView;
            decor.addView(spy = new View(this) {
                @Override
                public void onDraw(Canvas canvas) {
                    displayed = true; 
                    // One delayed reset is scheduled while work is queued and state is not saved;
                    // while spyDrawPosted stays true, no further post is made.
                    if (!spyDrawPosted && !fragPosted.isEmpty() &&
                            ! getSupportFragmentManager().isStateSaved()
                    ) {
                        spyDrawPosted = true;
                        BaseApplication.mainHandler.postDelayed(new SpyDrawResetRunnable(SecureActivity.this), 50);
                    }
                }
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The spy always measures as exactly 1x1 pixels, whatever the parent asks.
                    setMeasuredDimension(MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)
                            ,
                            MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)
                    );
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing after resume lets onDraw set displayed again, since onStop cleared it.
        if (spy != null)
            spy.postInvalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        // The displayed flag is cleared before super.onStop, so work posted from that point on is
        // queued.
        displayed = false;
        stopped = true;
        super.onStop();

    }

    /**
     * Subclasses return true to skip the caller and URI checks.
     */
    public boolean skipSecurityCheckNonExportedActivity() {
        return false;
    }

    public interface SecurityHooks {
        /** Whether the URI points inside this app's private data; such URIs are refused from other apps. */
        boolean isAppDataUri(Uri uri);
    }

    /**
     * Calls from a background thread are moved to the main handler, so the queue and the lifecycle
     * flags are only touched on the main thread.
     */
    public final void postFragmentSafe(final Runnable action) {
        boolean onMainThread;
        onMainThread = NetworkUtils.isOnMainThread();
        if (!onMainThread)
            BaseApplication.mainHandler.post(() -> postFragmentSafeImpl(action));
        else
        {
            postFragmentSafeImpl(action);
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        try {
            super.setSupportActionBar(toolbar);
        } catch (Throwable th) {
            // That framework message, raised when the window theme already supplies an action bar,
            // is swallowed and tagged once through the user id; any other throwable is reported.
            if (th.getMessage() != null && th.getMessage().contains("This Activity already has an action bar supplied by the window decor.")) {
                if (!ops1205) {
                    ops1205 = true;
                    BaseApplication.get().setUserId("ops1205");
                }
            } else
                Debug.reportException(th);
        }
    }
}
