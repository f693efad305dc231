/*
 * On click, hides the holder's upgrade-storage layout with GONE, so it takes no space; the clicked
 * view itself is not used.
 */
package e.k.p0.callbacks2;

import android.view.View;

import com.fenlerel.filemano.R;

import app.ribbon.viewoptions.EntryViewHolder;

public final class UpgradeLayoutHider implements View.OnClickListener {
    public final EntryViewHolder host;

    public UpgradeLayoutHider(EntryViewHolder vh) {
        host = vh;
    }

    @Override
    public final void onClick(View view) {
        host.getView(R.id.upgrade_storage_layout).setVisibility(View.GONE);
    }
}
