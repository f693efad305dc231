/*
 * Cancel handler for the unblock dialog. It marks the contact as handled and then deselects it
 * from the fragment, the same result as pressing the negative button. The contact must be a
 * ContactResult, or the cast throws ClassCastException.
 */
package app.chat.search.listener;

import android.content.DialogInterface;

import com.fenlerel.office.chat.contact.search.ContactResult;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.contacts.ContactSearchResult2;

public final class UnblockDialogCancelListener implements DialogInterface.OnCancelListener {
    public final ContactSearchFragment fragment;
    public final ContactSearchResult2 contact;

    @Override
    public final void onCancel(DialogInterface dialog) {
        ((ContactResult) contact).setHandled(true);
        fragment.deselectContact(contact);
    }

    public UnblockDialogCancelListener(ContactSearchFragment fragment, ContactSearchResult2 contact) {
        this.fragment = fragment;
        this.contact = contact;
    }
}
