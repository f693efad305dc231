/*
 * Runs the screen-sharing flow and swaps its fragments in one content container. A fresh start
 * shows ScreenSharingFragment as the root. Host and stop actions arrive by intent, either at
 * creation or through onNewIntent. Hosting pushes HostFragment and, unless ServerService already
 * runs, asks for screen-capture permission; the result starts the service. The
 * ScreenSharingConnectionManager singleton is shared: it gets a weak reference to this activity
 * and the hosting flag, and its connected endpoints are replayed when the host starts. Ending a
 * session reports its length, stops the service, pops back to the root and releases the
 * ConnectionManager. On phones the screen stays in portrait except in the video viewer, which also
 * needs a second back press to leave.
 */
package com.fenlerel.screensharing.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.fenlerel.BooleanCallback;
import com.fenlerel.LoginUtilsActivity;
import app.core2.BaseApplication;
import com.fenlerel.android.PermissionResultCallbacks;
import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.FileBrowserTheme;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginManager2;
import com.fenlerel.login.LoginSettings;
import com.fenlerel.office.analytics.Analytics;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.screensharing.impl.ConnectionManager;
import com.fenlerel.screensharing.impl.ProjectionHelper;
import com.fenlerel.screensharing.impl.ServerService;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * An activity that handles the screen sharing logic and manages the corresponding fragments.
 */
@TargetApi(16)
public class ScreenSharingActivity extends LoginUtilsActivity implements FragmentManager.OnBackStackChangedListener, PermissionResultCallbacks, ILogin.LoginListener, ProjectionHelper.ProjectionCallback {

    /**
     * Set by startHosting and kept across recreation. onCreate copies it into
     * sharingState.viewerMode, where it is false for a fresh instance until hosting starts.
     */
    boolean hosting;
    /**
     * Taken from the singleton in onCreate. startHost and onStop read its connectedEndpoints.
     */
    ScreenSharingConnectionManager sharingState;

    /**
     * Created on first use and keyed by request code. Each callback runs at most once, because it
     * is removed when its result arrives.
     */
    private HashMap<Integer, BooleanCallback> permissionCallbacks;
    /**
     * Set in onCreate for premium users who are not signed in, and cleared on the first onResume,
     * so the login dialog is built only once for each instance.
     */
    private boolean showLoginDialog = true;
    /**
     * Set when popping the back stack throws IllegalStateException. onResume tries again and keeps
     * the flag if it fails again.
     */
    private boolean popBackStackPending = false;
    /**
     * The time of the first press in the current back-press sequence in the video viewer. It
     * starts at 0, so the first press after launch always starts a new sequence.
     */
    private long lastBackPressTime = 0;
    private boolean backPressPending = false;
    private Toast exitToast = null;

    /**
     * Built with this activity. Its activity field is used to start the capture request and is
     * cast to ProjectionCallback when the request is denied.
     */
    private ProjectionHelper projectionHelper = new ProjectionHelper(this);

    /**
     * Uses the login icon when it is a BitmapDrawable with a bitmap. Any other drawable is drawn
     * into a new bitmap. If the icon is missing or anything throws, the picture is decoded from
     * the theme's default-user-picture resource, and that decode can still give null.
     */
    static Bitmap loadUserPicture(Context context)
    {
        Bitmap result = null;
        try
        {
            Drawable userPic = LoginManager2.getLogin(context).getIcon(R.attr.mscDefaultUserPicNavDrawer);
            if (userPic instanceof BitmapDrawable && ((BitmapDrawable)userPic).getBitmap() != null)
            {
                result = ((BitmapDrawable) userPic).getBitmap();
            }
            else if (userPic != null)
            {
                // Draw drawables that are not bitmaps (e.g. vector drawables) into a new Bitmap.
                if (userPic.getIntrinsicHeight() > 0 && userPic.getIntrinsicWidth() > 0)
                {
                    result = Bitmap.createBitmap(userPic.getIntrinsicWidth(), userPic.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                else
                {
                    // A drawable with no intrinsic size is drawn into a 1x1 bitmap rather than
                    // failing.
                    result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }

                final Canvas canvas = new Canvas(result);
                // The bounds must match the canvas, or draw would paint nothing into the bitmap or
                // only part of it.
                userPic.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                userPic.draw(canvas);
            }
        }
        catch (Throwable t) {}

        if (result == null) // get from resource
        {
            int icGeneral;
            int attr = R.attr.mscDefaultUserPicNavDrawer;
            icGeneral = FileBrowserTheme.resolveThemeAttribute(context.getTheme(), attr);
            result = BitmapFactory.decodeResource(context.getResources(), icGeneral);
        }

        return result;
    }

    /**
     * Called from onCreate (not when recreated) and onNewIntent, so the stop and host actions work
     * on a new or a reused instance.
     */
    private void handleIntent(Intent intent) {
        // The constant comes first in equals, so an intent with no action falls through, and any
        // other action is ignored.
        if ("com.fenlerel.fileman.screensharing.stop".equals(intent.getAction())) {
            stopScreenSharing();
        } else if ("com.fenlerel.fileman.screensharing.host".equals(intent.getAction())) {
            startHosting();
        }
    }

    /**
     * Sends message code 3 with no payload to one client. HostFragment's disconnect action uses
     * it.
     */
    static void stopClient(InetAddress address) {
        ConnectionManager.getInstance().sendMessage(address, 3, null);
    }

    /**
     * Tablets keep their orientation. Phones are locked to portrait or left free to rotate with
     * the sensor.
     */
    private void lockOrientation(boolean phonePortrait) {
        if (!DialogUtils.isTablet()) {
            if (phonePortrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    }

    /**
     * Sends message code 1 with an empty buffer rather than a null payload.
     */
    static void sendDisconnectNotice(InetAddress address) {
        ByteBuffer b = ByteBuffer.allocate(0);
        ConnectionManager.getInstance().sendMessage(address, 1, b);
    }

    /**
     * Does nothing when no ConnectionManager instance exists.
     */
    static void stopServer() {
        ConnectionManager cManager = ConnectionManager.getInstance();
        if (cManager != null) cManager.release();
    }

    /**
     * Removes the host from the shared state. If the video viewer is showing, it pops back to the
     * root screen; when that is not allowed right now, the pop is left for onResume. Then it shows
     * a toast: "stopped" when stopByHost is true, "disconnected" otherwise.
     */
    public final void onDisconnectedByHost(InetAddress fromAddress, boolean stopByHost) {
        sharingState.removeEndpoint(fromAddress);

        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);

        try {
            if (contentFragment instanceof VideoViewerFragment) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            // Try again on resume
            popBackStackPending = true;
        }

        if (stopByHost) {
            Toast.makeText(this, R.string.screen_sharing_stopped_by_host, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.screen_sharing_disconnected_by_host, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when the current content is not a NearbyConnectionsFragment, and also when the
     * fragment already shows that endpoint id.
     */
    public final boolean addEndpoint(NearbyConnectionsFragment.Endpoint endpoint) {
        boolean b = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        if (fragment instanceof NearbyConnectionsFragment) {
            b = ((NearbyConnectionsFragment) fragment).addEndpoint(endpoint);
        }
        return b;
    }

    @Override
    public final void onEmailChanged(String newEmail) {
        FileBrowserTheme.reapplyTheme(this);
    }

    @Override
    public final void onProfileChanged() {
        // A change of profile ends this screen.
        finish();
    }

    @Override
    public void addOnRequestPermissionResultRunnable(int requestCode, final BooleanCallback r) {
        // A null callback is ignored. Registering the same code again replaces the earlier
        // callback.
        if (r != null) {
            if (permissionCallbacks == null) {
                permissionCallbacks = new HashMap<>();
            }
            permissionCallbacks.put(requestCode, r);
        }
    }

    @Override
    protected boolean showLoginToSavePurchase() {
        return false;
    }

    @Override
    public final void onPermissionGranted() {
        // Do nothing
    }

    @Override
    public final void onPermissionDenied() {
        // Do nothing
    }

    @Override
    public final void onMediaPermissionGranted() {
        // Do nothing
    }

    @Override
    public final void onMediaPermissionDenied() {
        // Do nothing
    }

    @Override
    public final void onProjectionDenied() {
        // Refusing screen capture ends the whole session.
        stopScreenSharing();
    }

    /**
     * HostFragment calls this after adding its placeholders, so each endpoint already connected
     * replaces one placeholder before the host starts listening under serviceName.
     */
    final void startHost(String serviceName) {
        // Show the endpoints that are already connected
        for (NearbyConnectionsFragment.Endpoint endpoint : sharingState.connectedEndpoints) {
            addEndpoint(endpoint);
        }
        ConnectionManager.host(serviceName, sharingState);
    }

    /**
     * Sets the flag that onSaveInstanceState, onStop and onDestroy use. It pushes HostFragment
     * onto the back stack and starts the capture request; the result arrives in onActivityResult
     * with code 1234.
     */
    final void startHosting() {
        hosting = true;
        // Notify scm that we're hosting
        sharingState.viewerMode = hosting;

        Fragment fragment = new HostFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment).addToBackStack(null).commit();

        // Ask for screen capture permission unless the server is already running
        ProjectionHelper projectionHelper = this.projectionHelper;
        if (!ServerService.isRunning()) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) BaseApplication.get().getSystemService("media_projection");
            projectionHelper.activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 1234);
        }
    }

    /**
     * Order: the session length is reported before the service stops. The back stack is popped to
     * the root screen, and only then is the ConnectionManager released.
     */
    public final void stopScreenSharing() {
        ServerService.reportSessionLength();
        ServerService.stop();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        stopServer();
    }

    @Deprecated
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ProjectionHelper projectionHelper = this.projectionHelper;
        if (requestCode == 1234) {
            if (resultCode != RESULT_OK) {
                ((ProjectionHelper.ProjectionCallback) projectionHelper.activity).onProjectionDenied();
            } else {
                ServerService.start(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        boolean backConsumed = false;
        if (contentFragment instanceof VideoViewerFragment)
        {
            boolean firstPressInSequence;
            long thisPressTime = System.currentTimeMillis();
            if (thisPressTime - lastBackPressTime > 2000)
            {
                firstPressInSequence = true;
                lastBackPressTime = thisPressTime;
            }
            else
            {
                firstPressInSequence = false;
            }

            if (backPressPending && !firstPressInSequence)
            {
                backPressPending = false; // => super handles the back press
                if (exitToast != null)
                {
                    exitToast.cancel();
                    exitToast = null;
                }
            }
            else
            {
                exitToast = Toast.makeText(this, R.string.press_again_to_exit_screen_sharing, Toast.LENGTH_SHORT);
                exitToast.show();
                backConsumed = true;
                backPressPending = true;
            }
        }

        if (!backConsumed)
        {
            super.onBackPressed();
        }
    }

    // Phones stay in portrait everywhere except in the video viewer
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
        boolean phonePortrait = !(fragment instanceof VideoViewerFragment);
        lockOrientation(phonePortrait);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so the views that follow are created with
        // it.
        FileBrowserTheme.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Grab the connection manager and set ourselves as the activity ref
        sharingState = ScreenSharingConnectionManager.getInstance();
        // The singleton can reach this activity through this reference without keeping it alive
        // after it is destroyed.
        sharingState.activityRef = new WeakReference<ScreenSharingActivity>(this);
        sharingState.viewerMode = hosting;

        setContentView(R.layout.screen_sharing_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.inner_action_bar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().a(true);
            getSupportActionBar().a(com.facebook.R.drawable.abc_ic_ab_back_material);
        }

        // Handle login dialog
        ILogin login = LoginManager2.getLogin(this);
        login.addListener(this);
        // The login dialog is used only for premium users who are not signed in. onResume builds
        // it once.
        showLoginDialog = login != null && login.isPremiumUser() && !login.isSignedIn();
        // Every back stack change re-checks the phone orientation lock.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Add a new root screen
        if (savedInstanceState == null) {
            Fragment contentFragment = new ScreenSharingFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, contentFragment, null);
            ft.commit();

            // The root screen is not the video viewer, so phones start locked to portrait.
            lockOrientation(true);
        }

        if (getIntent().hasExtra("ExtraAnalyticsOnCreate")) {
            // The extra is removed before the event is sent, so the launch event is tied to the
            // first onCreate that sees it on this intent.
            getIntent().removeExtra("ExtraAnalyticsOnCreate");
            Analytics.createEvent("Screen Sharing - Launched").send();
        }

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            // A recreated host keeps hosting without pushing the host screen or asking again.
            hosting = savedInstanceState.getBoolean("hosting");
            sharingState.viewerMode = hosting;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a recreated host stays in hosting mode.
        outState.putBoolean("hosting", hosting);
    }

    @Override
    protected void onDestroy() {
        LoginManager2.getLogin(this).removeListener(this);

        // Only a non-host releases the ConnectionManager on destroy. A hosting session keeps its
        // connections until stopScreenSharing releases them.
        if (!hosting) {
            ConnectionManager cManager = ConnectionManager.getInstance();
            if (cManager != null) cManager.release();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();

        // The toolbar's up button closes the activity instead of popping the fragment back stack.
        if (id == android.R.id.home)
        {
            finish();
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback is removed so it runs only once. It receives true only when the first grant
        // result is PERMISSION_GRANTED, and false for an empty array. It is posted to the main
        // handler with a 1 ms delay rather than called inline.
        final BooleanCallback r = permissionCallbacks != null ? permissionCallbacks.remove(requestCode) : null;
        if (r != null) {
            final int[] finalGrantResults = grantResults;
            BaseApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    r.onResult((finalGrantResults.length > 0) && (finalGrantResults[0] == PackageManager.PERMISSION_GRANTED));
                }
            }, 1);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ILogin login = LoginManager2.getLogin(this);
        if (showLoginDialog) {
            final Dialog dialog = login.createDialog(2, LoginSettings.isLoginMandatory());
            // Cancelling the dialog closes the activity.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            showLoginDialog = false;
        }
        login.onDestroy();

        // Retries the deferred pop from onDisconnectedByHost. Another IllegalStateException sets
        // the flag again for the next resume.
        if (popBackStackPending) {
            popBackStackPending = false;

            try
            {
                final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
                if (contentFragment instanceof VideoViewerFragment) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            catch (IllegalStateException e)
            {
                popBackStackPending = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A host reports how many viewers are connected to the server service each time the
        // activity stops.
        if (hosting) {
            ServerService.setViewerCount(sharingState.connectedEndpoints.size());
        }
    }
}
