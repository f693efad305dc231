/*
 * Implements the view-options popup's Marker interface, adding no members of its own.
 */
package app.actions.browse;

import app.ribbon.viewoptions.ViewOptionsPopup;

public final class EmptyLibraryCallback implements ViewOptionsPopup.Marker {
}
