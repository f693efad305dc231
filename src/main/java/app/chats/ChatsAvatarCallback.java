/*
 * Receives the loaded photo for one chat row and shows it in the row's avatar view. A group chat
 * with no photo gets the group icon instead; a personal chat gets setAvatarBitmap even with a null
 * bitmap. When no bitmap arrives, the chat's avatar key is added to ChatsEntry.loadedAvatarKeys.
 */
package app.chats;

import android.graphics.Bitmap;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.fragment.chats.ChatsEntry;

import app.ribbon.viewoptions.EntryViewHolder;
import app.chat.contactsearch.ContactPhotoLoader;

public class ChatsAvatarCallback extends ContactPhotoLoader.BitmapCallback {
    public final ChatsEntry entry;
    public final EntryViewHolder viewHolder;

    public ChatsAvatarCallback(ChatsEntry entry, EntryViewHolder viewHolder) {
        this.entry = entry;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onResult(Bitmap bitmap) {

        if (!entry.getChatItem().isPersonal() && bitmap == null) {
            viewHolder.getAvatar().setImageResource(R.drawable.ic_group);
        } else {
            viewHolder.getAvatar().setAvatarBitmap(bitmap);
        }

        if (bitmap == null) {
            // The key is the contact native id followed directly by the photo URL, with no
            // separator between them.
            ChatsEntry.loadedAvatarKeys.add(entry.getChatItem().getContactNativeId() + entry.getChatItem().getPhotoUrl());
        }

    }
}
