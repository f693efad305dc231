/*
 * Relays FloatingActionsMenu events to the controller it wraps: a shows the overlay and starts its
 * fade-in, b starts the fade-out, c drops the stored selection and repositions the menu, and d
 * reports the menu shown.
 */
package com.fenlerel.android.ui.fab;

import android.os.Build;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

public final class FabMenuCallback implements FloatingActionsMenu.b {
    final FabMenuController controller;

    public FabMenuCallback(FabMenuController controller) {
        this.controller = controller;
    }


    @Override
    public final void a() {
        if (controller.overlayView != null) {
            controller.overlayView.setVisibility(View.VISIBLE);
            // The listener hears this toggle at once, but it hears the hide toggle only after the
            // fade-out ends.
            controller.showAnimator.start();

            if (controller.visibilityListener != null)
                controller.visibilityListener.onMenuToggled();
        }
    }

    @Override
    public final void b() {
        if (controller.overlayView != null) {
            controller.hideAnimator.start();
        }
    }

    @Override
    public final void c() {
        // Clearing notifies only when an item was stored, so repeated calls notify once.
        if (controller.selectedItem != null) {
            if (controller.visibilityListener != null)
                controller.visibilityListener.onSelectedItemCleared();

            controller.selectedItem = null;
        }

        if (Build.VERSION.SDK_INT >= 21 && controller.bottomBehavior != null)
            controller.bottomBehavior.updateFabPosition();
    }

    @Override
    public final void d() {
        if (controller.visibilityListener != null)
            controller.visibilityListener.onMenuShown();
    }
}
