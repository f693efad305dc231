/*
 * Click handler that toggles the controller's fullscreen view. It acts only when the controller
 * and fullscreen views exist, the controls are visible and fullscreen is supported. It then shows
 * a GONE fullscreen view and logs an analytics event, or hides a VISIBLE one.
 */
package app.music.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core2.BaseApplication;
import app.analytics.events.Analytics;
import com.fenlerel.office.util.DialogUtils;

public final class ControllerToggleListener implements View.OnClickListener {
    public final MusicController owner;

    public ControllerToggleListener(MusicController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.controllerView != null && owner.fullscreenView != null && owner.controlsVisible) {
            if (owner.hasFullscreen) {
                AppCompatActivity activity = owner.host;
                // Without a host activity, the application context and its resources are used for
                // the screen-size and orientation checks.
                Context context = activity == null ? BaseApplication.get() : activity;
                boolean largeScreen = DialogUtils.isLargeScreen(context, false);
                AppCompatActivity activity2 = owner.host;
                Resources resources = activity2 == null ? BaseApplication.get().getResources() : activity2.getResources();
                // On a small screen in landscape the click is ignored, so fullscreen neither opens
                // nor closes; an INVISIBLE view is also left untouched below.
                if (!largeScreen && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return;
                }
                if (owner.fullscreenView.getVisibility() == View.GONE) {
                    owner.showFullscreen(false);
                    Analytics.logEventWithSource("open_fullscreen_controller", "controller");
                } else if (owner.fullscreenView.getVisibility() == View.VISIBLE) {
                    owner.hideFullscreen();
                }
            }
        }
    }
}
