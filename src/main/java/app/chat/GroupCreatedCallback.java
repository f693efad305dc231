/*
 * Completion callback for creating a chat group around a shared file or folder. On success it
 * marks the file's bookmark as shared, may post a text message, sends analytics events, and
 * finally forwards the group profile to the wrapped callback. Errors go straight to that callback.
 * The wrapped callback is optional and is always notified last, after every side effect.
 */
package app.chat;

import android.net.Uri;

import app.analytics.events.Analytics;
import app.analytics.events.FirebaseEvent;
import app.backup.UriOps;
import app.favorites.BookmarkManager;
import app.files.Locations;
import app.login.ApiCallback;

import com.fenlerel.connect.common.beans.GroupEventType;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.io.ApiException;

public final class GroupCreatedCallback implements ApiCallback {
    /**
     * Uri of the sent file
     */
    public final Uri uri;
    public final String chatId;
    /**
     * Number of people in the new group; zero or less skips the create_chat event.
     */
    public final int peopleCount;
    public final boolean sendFolder;
    /**
     * Source label for the send_file event; null skips that event.
     */
    public final String fileSource;
    /**
     * Passed to Locations.getLocationName to choose the storage name reported in send_file.
     */
    public final boolean isLocal;
    public final ApiCallback callback;

    public GroupCreatedCallback(Uri uri, String chatId, int peopleCount,
                         boolean sendFolder, String fileSource, boolean isLocal,
                         ApiCallback callback) {
        this.uri = uri;
        this.chatId = chatId;
        this.peopleCount = peopleCount;
        this.sendFolder = sendFolder;
        this.fileSource = fileSource;
        this.isLocal = isLocal;
        this.callback = callback;
    }

    @Override
    public void onError(ApiException error) {
        if (callback != null)
            callback.onError(error);
    }

    @Override
    public void onSuccess(Object response) {
        GroupProfile result = (GroupProfile) response;
        // Only a group whose last event added files marks the Uri as shared in the bookmarks.
        if (result.getLastEvent().getType() ==
                GroupEventType.filesAdded) {
            if (uri != null)
                BookmarkManager.setShared(uri.toString(), true);
        }
        if (chatId != null) {
            // A non-null chatId triggers sendTextMessage with the new group's id and the chatId.
            ChatHelper.sendTextMessage(result.getId(), chatId, null);
        }

        if (peopleCount > 0) {
            FirebaseEvent chatEvent = Analytics.newEvent("create_chat");
            chatEvent.putParam("people_in_group", String.valueOf(peopleCount));
            chatEvent.send();
        }

        // A folder send logs only send_folder; the per-file send_file event is then skipped even
        // when uri and fileSource are set.
        if (sendFolder) {
            FirebaseEvent event = Analytics.newEvent("send_folder");
            event.send();
        } else if (uri != null && fileSource != null) {
            Uri srcUri = uri;
            // Content Uris are resolved first, so the storage and file type are computed from the
            // resolved Uri; if resolution gives null, no send_file event is sent.
            if ("content".equals(srcUri.getScheme())) {
                srcUri = UriOps.resolveContentUriFull(srcUri, true, true);
            }
            if (srcUri != null) {
                // Track the sent file as an event.
                FirebaseEvent event = Analytics.newEvent("send_file");
                event.putParam("source", fileSource);
                event.putParam("storage", Locations.getLocationName(srcUri, isLocal));
                event.putParam("file_type", UriOps.getMimeExtension(srcUri));
                event.send();
            }
        }

        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
