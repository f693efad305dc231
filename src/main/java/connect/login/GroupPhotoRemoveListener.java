/*
 * Handles the reply to removing a group photo. Success broadcasts broadcast_reset_loader with a
 * null group image URL and shows a removed toast, while failure shows a no-network toast and sends
 * the change-photo broadcast with true.
 */
package connect.login;

import android.content.Intent;
import android.widget.Toast;

import app.login.AccountFeatures;
import app.login.ApiCallback;

import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.filemano.R;

public class GroupPhotoRemoveListener implements ApiCallback {

    public final ProfilePhotoHelper owner;

    public GroupPhotoRemoveListener(ProfilePhotoHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onError(ApiException ex) {
        // Any ApiException is shown as a network error, whatever its code, and the broadcast gets
        // true, the same flag the upload path sends on failure.
        Toast.makeText(owner.getContext(), owner.getContext().getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
        ((AccountFeatures) owner.host.config).sendChangePhotoBroadcast(true);
    }

    @Override
    public void onSuccess(Object result) {
        Intent intent = new Intent("broadcast_reset_loader");
        // The explicit null extra clears the group image URL for receivers of the reset.
        intent.putExtra("extraGroupImageURL", (String) null);
        BroadcastHelper.manager.sendBroadcast(intent);
        Toast.makeText(owner.getContext(), owner.getContext().getString(R.string.group_photo_removed), Toast.LENGTH_SHORT).show();
    }
}
