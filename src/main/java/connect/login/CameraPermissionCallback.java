/*
 * Once the permission is granted, creates a new entry in the shared image store, keeps its URI on
 * the ProfilePhotoHelper, and starts the camera with that URI as the output target; a denial does
 * nothing.
 */
package connect.login;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import app.core.PermissionCallback;

public class CameraPermissionCallback extends PermissionCallback {

    public final ProfilePhotoHelper owner;

    public CameraPermissionCallback(ProfilePhotoHelper owner) {
        this.owner = owner;
    }

    @Override
    public void handleResult(boolean granted) {
        if (granted) {
            ContentResolver resolver = owner.host.getLoginHost().getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The empty ContentValues creates an entry with default columns; the URI is stored on
            // the helper so it outlives this callback.
            owner.cameraImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, owner.cameraImageUri);
            // 5432 is the camera request code, the one the uploadPicked note gives for camera
            // pictures.
            owner.host.getLoginHost().startActivityForResult(intentCamera, 5432);
        }
    }
}
