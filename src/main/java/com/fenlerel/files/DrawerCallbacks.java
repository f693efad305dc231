/*
 * Wraps the browser activity so it can be passed where a MarkerS is expected; the reference is
 * fixed at construction.
 */
package com.fenlerel.files;

import app.share.picker.MarkerS;

public class DrawerCallbacks implements MarkerS {
    public final NorveTroBrowserWithDrawer drawer;

    public DrawerCallbacks(NorveTroBrowserWithDrawer drawer) {
        this.drawer = drawer;
    }
}
