package app.chat;

import android.graphics.Bitmap;

import app.chat.contactsearch.ContactPhotoLoader;

/**
 * Puts a loaded contact photo on a message row's avatar; a failed load (null) leaves the name's
 * letter showing.
 */
public class AvatarLoadCallback extends ContactPhotoLoader.BitmapCallback {
    public final MessageViewHolder holder;

    public AvatarLoadCallback(MessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        if (holder.contactCallback == this && holder.avatarView != null) {
            holder.avatarView.setAvatarBitmap(bitmap);
        }
    }
}
