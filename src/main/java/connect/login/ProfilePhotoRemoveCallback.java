/*
 * Handles the reply to removing the user's profile picture. On success it drops the old URL from
 * ImageLoader's failure map, schedules its cached copy for deletion and hands the returned profile
 * to the host. On error it shows a could-not-update toast.
 */
package connect.login;

import android.widget.Toast;

import app.connect.remote.Result;
import app.connect.remote.ResultCallback;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.chat.contactsearch.ContactPhotoLoader;

import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.filemano.R;

import java.util.concurrent.ConcurrentMap;

public class ProfilePhotoRemoveCallback implements ResultCallback<UserProfile> {

    public final ProfilePhotoHelper owner;
    /**
     * URL of the picture being removed, captured before the call; a null value skips the cache
     * cleanup.
     */
    public final String profilePic;

    public ProfilePhotoRemoveCallback(ProfilePhotoHelper owner, String profilePic) {
        this.owner = owner;
        this.profilePic = profilePic;
    }

    @Override
    public void deliverResult(Result<UserProfile> result) {
        // Success is judged by a null error, not by the returned value.
        if (result.error == null) {
            if (profilePic != null) {
                ConcurrentMap<String, Exception> failures = ImageLoader.failures;
                ImageLoader.failures.remove(profilePic);
                ContactPhotoLoader.getInstance().scheduleDelete(profilePic);
            }
            owner.host.onProfileRefreshed(result.value);
        } else {
            Toast.makeText(
                    owner.getContext(),
                    owner.getContext().getString(R.string.could_not_update_photo),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
