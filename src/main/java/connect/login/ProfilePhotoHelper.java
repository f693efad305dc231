/*
 * Manages the signed-in user's photo or a group's photo for a ConnectClientManager host.
 * showChangePhotoDialog records photoType and groupId and offers gallery, camera and remove
 * actions. uploadPicked copies a picture URI to tempPhotoFile, decodes it and calls uploadPhoto,
 * which sends a Base64 JPEG either to the profile API (type 2) or to the group storage service
 * (type 1). getProfileDrawable builds the avatar drawable, caching theme-resolved resources in
 * drawableCache and swapping in the profile picture once it loads.
 */
package connect.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.core.PermissionCallback;
import app.core2.BaseApplication;
import app.share.picker.ViewUtils;
import app.connect.api.ApiCall;
import app.connect.api.ApiCallCallback;
import app.connect.api.GroupsApi;
import app.connect.remote.Result;
import app.connect.remote.ResultCallback;
import com.fenlerel.connect.client.utils.CircleBitmapDrawable;
import com.fenlerel.connect.client.utils.DelegatingDrawable;
import com.fenlerel.connect.client.utils.ImageLoader;
import app.login.AccountFeatures;
import app.login.ApiCallback;
import app.login.ResultHolder;
import app.chat.contactsearch.ContactPhotoLoader;
import net.ixrino.NetworkUtils;
import com.fenlerel.office.util.DialogUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.BroadcastHelper;
import com.fenlerel.connect.client.auth.AccountManagerUtilsKt;
import com.fenlerel.connect.common.beans.GroupProfile;
import com.fenlerel.connect.common.beans.UserProfile;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.filemano.R;
import com.fenlerel.tworowsmenutoolbar.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ProfilePhotoHelper {
    static {
        new Point(400, 400);
    }

    /**
     * Chooses the upload path in uploadPhoto: 2 for the user's profile, 1 for a group, and any
     * other value uploads nothing.
     */
    public int photoType;
    /**
     * 0 makes the remove action target the user's own photo; a positive id also gives the dialog
     * its title.
     */
    public long groupId;
    /**
     * Keyed by the theme-resolved resource id, so attributes that resolve to the same resource
     * share one drawable.
     */
    public Map<Integer, Drawable> drawableCache = new HashMap<>();
    public final ConnectClientManager host;

    /**
     * Set by CameraPermissionCallback to the image-store entry that the camera writes into.
     */
    public Uri cameraImageUri;
    /**
     * The copy made by uploadPicked; a successful upload deletes it, and the next uploadPicked
     * deletes any leftover first.
     */
    public File tempPhotoFile;

    public ProfilePhotoHelper(ConnectClientManager host) {
        this.host = host;
    }

    public Context getContext() {
        return host.getLoginHost();
    }

    /**
     * Returns the local drawable, or a DelegatingDrawable that shows it until the profile picture URL
     * finishes loading. Any Throwable yields null.
     */
    public Drawable getProfileDrawable(int resId) {
        try {
            // get drawable from resource
            resId = AccountManagerUtilsKt.resolveThemeAttr(getContext(), resId);

            Drawable drawable = drawableCache.get(resId);

            // A missing resource leaves drawable null and is not cached, so the lookup runs again
            // on the next call.
            if (drawable == null) {
                try {
                    drawable = DialogUtils.getDrawable(resId);
                    drawableCache.put(resId, drawable);
                } catch (Resources.NotFoundException ex) {
                    if (DebugFlags.CONNECT_UI_LOGS.on)
                        ex.printStackTrace();
                }
            }

            // get drawable from url
            if (getProfile() == null)
                return drawable;

            final String profilePic = getProfile().getUserProfile().getProfilePic();
            if (profilePic != null && !profilePic.isEmpty()) {
                // The wrapper is returned at once showing the local drawable; once the URL loads,
                // its delegate becomes a circular bitmap that keeps the local drawable as
                // fallback.
                final DelegatingDrawable holder = new DelegatingDrawable(drawable);
                final Drawable fallback = drawable;

                ImageLoader.load(profilePic, new ImageLoader.ImageLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // A null bitmap is reported through Debug.checkSilently and keeps the
                        // local drawable; load errors are ignored the same way.
                        if (Debug.checkSilently(bitmap == null))
                            return;

                        holder.setDelegate(new CircleBitmapDrawable(bitmap, fallback));
                    }

                    @Override
                    public void onError(Exception ex) {
                    }
                });

                return holder;
            } else {
                return drawable;
            }
        } catch (Throwable ex) {
            if (DebugFlags.CONNECT_UI_LOGS.on)
                ex.printStackTrace();
            return null;
        }
    }

    public ConnectUser getProfile() {
        // Read from the host on every call, so it follows whichever user is current.
        return host.getCurrentUser();
    }

    public final void uploadPhoto(Bitmap bitmap, int type) throws Throwable {
        // Without a network only a toast is shown; a null bitmap is then dropped without any
        // message.
        if (!NetworkUtils.isStrictNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (bitmap == null)
            return;

        String image = null;
        final String oldProfilePic;
        // Captured before the upload so that, on success, the old URL's failure entry and cached
        // photo can be cleared.
        oldProfilePic = getProfile().getUserProfile().getProfilePic();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100, then Base64 with DEFAULT flags; the same string feeds both upload
        // paths.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        image = Base64.encodeToString(byteArray, Base64.DEFAULT);

        if (type == 2) {
            ConnectUser user = host.getCurrentUser();
            user.createCall(user.getProfileApi().saveProfilePicture(image, "image/jpeg"))
                    .execute(new ResultCallback<UserProfile>() {
                        @Override
                        public void deliverResult(Result<UserProfile> result) {
                            // On success the old URL leaves ImageLoader.failures and is scheduled
                            // for deletion in ContactPhotoLoader, the host gets the new profile,
                            // and the temp copy is deleted.
                            if (result.error == null) {
                                if (oldProfilePic != null) {
                                    ConcurrentMap<String, Exception> failures = ImageLoader.failures;
                                    ImageLoader.failures.remove(oldProfilePic);
                                    ContactPhotoLoader.getInstance().scheduleDelete(oldProfilePic);
                                }
                                host.onProfileRefreshed(result.value);
                                // Relies on tempPhotoFile having been set, as uploadPicked does
                                // before calling.
                                tempPhotoFile.delete();
                            } else {
                                Toast.makeText(
                                        getContext(),
                                        getContext().getString(R.string.could_not_update_photo),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public boolean isCanceled() {
                            return false;
                        }
                    });
        } else if (type == 1) {
            ((AccountFeatures) host.config).sendChangePhotoBroadcast(false);
            // Only a signed-in login changes group photos; its group service is the GroupsApi.
            ResultHolder<GroupProfile> resultHolder = ((GroupsApi) BaseApplication.getLoginService().getStorage()).uploadGroupPhoto(groupId, image, "image/jpeg");
            // Success broadcasts the new group photo URL to reset loaders and deletes the temp
            // copy; failure reports a network error and sends the change-photo broadcast with
            // true, after the false sent before the upload.
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    GroupProfile groupProfile = (GroupProfile) result;
                    String photoUrl = groupProfile.getPhotoUrl();
                    Intent intent = new Intent("broadcast_reset_loader");
                    intent.putExtra("extraGroupImageURL", photoUrl);
                    BroadcastHelper.manager.sendBroadcast(intent);
                    Toast.makeText(getContext(), R.string.toast_message_after_group_photo_change, Toast.LENGTH_SHORT).show();
                    tempPhotoFile.delete();
                }

                @Override
                public void onError(ApiException ex) {
                    Toast.makeText(getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
                    ((AccountFeatures) host.config).sendChangePhotoBroadcast(true);
                }
            };
            // Assumes storage returns an ApiCall; any other ResultHolder throws
            // ClassCastException.
            ApiCall request = (ApiCall) resultHolder;
            // Runs the wrapped call, and ApiCallCallback routes its outcome to the ApiCallback
            // above.
            request.delegate.execute(new ApiCallCallback(request, callback));
        }
    }

    /**
     * A picture chosen in the gallery (5433) or taken with the camera (5432) is copied to
     * tempPhotoFile, the file the image cropper writes its crop to (the cropper is left out of
     * this build, so the whole picture goes), and uploaded for photoType; the upload deletes it.
     */
    public final void uploadPicked(Uri picture) {
        try {
            // Any earlier temp copy is removed before a new one is created in the cache directory.
            if (tempPhotoFile != null)
                tempPhotoFile.delete();
            tempPhotoFile = File.createTempFile("profile_photo", ".jpg", getContext().getCacheDir());
            // try-with-resources closes both streams before decoding, so the file is complete when
            // it is read.
            try (java.io.InputStream in = getContext().getContentResolver().openInputStream(picture);
                 java.io.OutputStream out = new java.io.FileOutputStream(tempPhotoFile)) {
                com.fenlerel.util.IoUtils.copy(in, out);
            }
            // BitmapFactory.decodeFile returns null for data it cannot decode, and uploadPhoto
            // then drops it without a message.
            uploadPhoto(android.graphics.BitmapFactory.decodeFile(tempPhotoFile.getPath()), photoType);
        } catch (Throwable e) {
            // Any failure in copying, decoding or uploading shows the same could-not-update toast.
            Toast.makeText(getContext(), R.string.could_not_update_photo, Toast.LENGTH_SHORT).show();
        }
    }

    public void showChangePhotoDialog(int photoType, final long groupId, boolean hideRemovePhoto) {
        // Kept on the helper because uploadPicked reads photoType later and the remove action
        // reads groupId.
        this.photoType = photoType;
        this.groupId = groupId;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.connect_dialog_change_photo, null);

        // Devices without a camera lose the take-photo entry.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            TextView takePhoto = (TextView) view.findViewById(R.id.photo_take);
            takePhoto.setVisibility(View.GONE);
        }

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Only group dialogs (groupId > 0) get a bold title.
        if (groupId > 0) {
            TextView title = view.findViewById(R.id.title);
            title.setText(R.string.change_photo_title);
            title.setTypeface(null, Typeface.BOLD);
        } else {
            ViewUtils.hideGone(view.findViewById(R.id.title));
        }
        TextView galery = (TextView) view.findViewById(R.id.photo_select);
        galery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for any openable image, with request code 5433 marking gallery
                // picks.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.select_picture_label));
                host.getLoginHost().startActivityForResult(chooser, 5433);
                dialog.dismiss();
            }
        });
        TextView photo = (TextView) view.findViewById(R.id.photo_take);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only after the permission callback reports a grant; the dialog
                // closes at once either way.
                PermissionCallback callback = new CameraPermissionCallback(ProfilePhotoHelper.this);
                CommonUtils.requestPermissions(host.getLoginHost(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0, callback);
                dialog.dismiss();
            }
        });
        TextView remove = (TextView) view.findViewById(R.id.photo_remove);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 removes the user's own picture, passing the old URL so
                // ProfilePhotoRemoveCallback can clear its cache entries; any other id removes the
                // group photo through the group storage service, and GroupPhotoRemoveListener
                // handles the reply.
                if (ProfilePhotoHelper.this.groupId == 0) {
                    String oldProfilePic = getProfile().getUserProfile().getProfilePic();
                    ConnectUser user = host.getCurrentUser();
                    user.createCall(user.getProfileApi().removeProfilePicture())
                            .execute(new ProfilePhotoRemoveCallback(ProfilePhotoHelper.this, oldProfilePic));
                } else {
                    ((AccountFeatures) host.config).sendChangePhotoBroadcast(false);
                    ResultHolder<GroupProfile> resultHolder = ((GroupsApi) BaseApplication.getLoginService().getStorage()).removeGroupPhoto(ProfilePhotoHelper.this.groupId);
                    ApiCallback callback = new GroupPhotoRemoveListener(ProfilePhotoHelper.this);
                    ApiCall request = (ApiCall) resultHolder;
                    request.delegate.execute(new ApiCallCallback(request, callback));
                }
                dialog.dismiss();
            }
        });

        // The remove entry is hidden when the caller asks, or for the user's own photo when no
        // picture is set; group dialogs otherwise keep it.
        if (hideRemovePhoto) {
            ViewUtils.hideGone(remove);
        } else {
            //if there is no image
            if (TextUtils.isEmpty(getProfile().getUserProfile().getProfilePic()) && groupId == 0) {
                ViewUtils.hideGone(remove);
            }
        }

        DialogUtils.showDialog(dialog);
    }
}
