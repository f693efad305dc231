/*
 * Button handler for the unblock dialog. The contact is marked handled whichever button is
 * pressed. Negative deselects it. Positive shows progress and calls ChatHelper.blockUser with the
 * contact's name and id, false, and an UnblockCallback.
 */
package app.chat.search.listener;

import android.content.DialogInterface;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.contact.search.ContactResult;
import com.fenlerel.office.chat.fragment.ContactSearchFragment;

import app.chat.ChatHelper;
import app.contacts.ContactSearchResult2;

public final class UnblockDialogClickListener implements DialogInterface.OnClickListener {
    public final ContactSearchFragment fragment;
    public final ContactSearchResult2 contact;

    @Override
    public final void onClick(DialogInterface di, int index) {
        ((ContactResult) contact).setHandled(true);
        // Any other button index only marks the contact handled and leaves the selection
        // unchanged.
        if (index == DialogInterface.BUTTON_NEGATIVE) {
            fragment.deselectContact(contact);
        } else if (index == DialogInterface.BUTTON_POSITIVE) {
            // The progress shown here is hidden again by UnblockCallback on both success and
            // error, as long as the fragment is still added.
            fragment.showProgress(true, R.string.unblocking_user_text);
            ChatHelper.blockUser(contact.getName(), contact.getId(), false, new UnblockCallback(fragment));
        }
    }

    public UnblockDialogClickListener(ContactSearchFragment fragment, ContactSearchResult2 contact) {
        this.fragment = fragment;
        this.contact = contact;
    }
}
