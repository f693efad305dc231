/*
 * Kotlin two-argument callback run when a share action item is tapped, choosing its behaviour by
 * the ordinal of the item's option. Ordinal 0 proceeds and ordinal 1 sends the file to another
 * app. Ordinal 2 returns the activity's intent with a PDF extra, and ordinal 3 opens a share-link
 * intent when the network is available. Any other ordinal does nothing. The result is always
 * Unit.INSTANCE.
 */
package app.chat.search.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.office.chat.ChatBundle;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import app.backup.FileOps;
import app.chat.actions.ActionItem;
import app.sendfile.SendFileUris;
import net.ixrino.NetworkUtils;
import app.storage.locations.ui.DeviceUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ShareActionHandler implements Function2 {
    public final ContactSearchFragment fragment;
    public final Uri uri;
    public final Uri fallbackUri;
    public final ChatBundle bundle;

    @Override
    public final Object invoke(Object act, Object v) {
        ActionItem action = (ActionItem) act;
        View view = (View) v;
        // Branches follow the declaration order of the option enum, so reordering its constants
        // changes which action runs.
        int ordinal = action.option.ordinal();
        if (ordinal == 0) {
            fragment.proceed();
        } else if (ordinal == 1) {
            // The tapped view is disabled so it takes no further taps while the send starts and
            // the activity finishes.
            if (view != null) {
                view.setEnabled(false);
            }
            // With a file id, the cached file built from that id and the file name is sent;
            // otherwise fallbackUri is used. Either one passes through FileOps.getOpenableUri.
            ContactSearchFragment.sendFile(null, null, fragment.getLifecycleActivity(), bundle.getFileId() != null ? FileOps.getOpenableUri(SendFileUris.cacheFile(bundle.getFileId(), bundle.getFileName()), null) : FileOps.getOpenableUri(fallbackUri, null), bundle.getMimeType(), false);
            fragment.getLifecycleActivity().finish();
        } else if (ordinal != 2) {
            if (ordinal == 3) {
                // Without a strict network connection, only the no-network dialog appears and the
                // activity stays open.
                if (!NetworkUtils.isStrictNetworkAvailable()) {
                    DeviceUtils.showNoNetworkDialog(fragment.getContext(), null);
                } else {
                    FragmentActivity activity = fragment.getLifecycleActivity();
                    CommonUtils.open(activity, AvatarView.ShareIntents.createShareLinkIntent(activity, uri));
                    fragment.getLifecycleActivity().finish();
                }
            }
        } else if (fragment.getLifecycleActivity() != null) {
            Intent intent = fragment.getLifecycleActivity().getIntent();
            intent.putExtra("shareAsPdfExtra", true);
            fragment.getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
            fragment.getLifecycleActivity().finish();
        }
        return Unit.INSTANCE;
    }

    public ShareActionHandler(ContactSearchFragment fragment, Uri uri, Uri fallbackUri, ChatBundle bundle) {
        this.fragment = fragment;
        this.uri = uri;
        this.fallbackUri = fallbackUri;
        this.bundle = bundle;
    }
}
