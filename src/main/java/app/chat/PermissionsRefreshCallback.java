/*
 * Receives reloaded file Details, replaces the adapter's permissions with the filtered list and
 * redraws every row; a failed reload is ignored, so the previous list stays shown.
 */
package app.chat;

import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.io.ApiException;

import app.login.ApiCallback;

public class PermissionsRefreshCallback implements ApiCallback<Details> {
    public final PermissionsAdapter owner;

    public PermissionsRefreshCallback(PermissionsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Details result) {
        owner.permissions = PermissionsAdapter.filterPermissions(result);
        owner.notifyDataSetChanged();
    }

    @Override
    public void onError(ApiException error) { }
}
