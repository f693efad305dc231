/*
 * Shared conditions-ready listener whose callback is empty; the provider passed to it is ignored.
 */
package app.actions;

import e.k.x0.notification.ConditionsProvider;

public final class DrawerEventListener implements ConditionsProvider.ConditionsReadyListener {

    public static final DrawerEventListener INSTANCE = new DrawerEventListener();

    @Override // e.k.x0.notification.ConditionsProvider.ConditionsReadyListener
    public final void onConditionsReady(ConditionsProvider conditionsProvider) {
    }
}
