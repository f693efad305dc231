package app.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.core2.BaseApplication;

/**
 * The name a device contact has in the phone's address book, found by its contact id (the native
 * id the server keeps for a person).
 */
public final class ContactNameLookup {
    private ContactNameLookup() {
    }

    /**
     * The contact's display name, or null when there is no such contact, no id, or the contacts
     * may not be read.
     */
    @Nullable
    public static String lookupDisplayName(@Nullable String nativeId) {
        if (TextUtils.isEmpty(nativeId)) {
            return null;
        }
        ContentResolver resolver = BaseApplication.get().getContentResolver();
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{nativeId}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
