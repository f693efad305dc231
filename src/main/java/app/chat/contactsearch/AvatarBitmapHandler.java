/*
 * Callback that puts a loaded avatar bitmap into one holder's avatar view. bindAvatar creates a
 * new one on each bind of a contact or group row.
 */
package app.chat.contactsearch;

import android.graphics.Bitmap;

public class AvatarBitmapHandler
        extends ContactPhotoLoader.BitmapCallback {
    public final ContactViewHolder viewHolder;

    public AvatarBitmapHandler(ContactViewHolder viewHolder) {
        super();
        this.viewHolder = viewHolder;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        viewHolder.avatar.setAvatarBitmap(bitmap);
    }
}
