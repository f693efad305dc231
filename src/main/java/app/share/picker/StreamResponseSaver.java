/*
 * Runnable started on a BgThread by the upload callback. It writes a stream-create response,
 * serialized with Gson, into the offline_files rows whose local_uri matches the activity bundle's
 * file uri.
 */
package app.share.picker;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.fenlerel.connect.common.files.StreamCreateResponse;

import app.files.offline.OfflineFilesDatabase;

import java.util.Objects;

public final class StreamResponseSaver implements Runnable {
    public final ShareFileActivity activity;
    public final StreamCreateResponse response;

    public StreamResponseSaver(ShareFileActivity shareFileActivity, StreamCreateResponse streamCreateResponse) {
        this.activity = shareFileActivity;
        this.response = streamCreateResponse;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(activity);
        OfflineFilesDatabase database = OfflineFilesDatabase.getInstance();
        Uri uri = activity.chatBundle.getFileUri();
        Objects.requireNonNull(database);
        ContentValues values = new ContentValues(1);
        values.put("stream_create_response", new Gson().toJson(response));
        // The uri string goes into the static selectionArgs array that OfflineFilesDatabase
        // shares. The where clause then matches rows whose local_uri equals it, and rows saved
        // under another local uri are left unchanged.
        OfflineFilesDatabase.selectionArgs[0] = uri.toString();
        database.dbHelper.getWritableDatabase().update("offline_files", values, "local_uri = ?", OfflineFilesDatabase.selectionArgs);
    }
}
