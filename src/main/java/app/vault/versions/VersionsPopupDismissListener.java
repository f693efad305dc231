/*
 * Clears the fragment's popupMenu field when the popup window closes, so the fragment no longer
 * refers to a popup that has been dismissed.
 */
package app.vault.versions;

import android.widget.PopupWindow;

import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;

public final class VersionsPopupDismissListener implements PopupWindow.OnDismissListener
{
    public final VersionsFragment fragment;

    public VersionsPopupDismissListener(VersionsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss()
    {
        fragment.popupMenu = null;
    }
}
