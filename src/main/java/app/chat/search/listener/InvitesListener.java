/*
 * Invites callback that only holds a reference to the contact search fragment; it declares nothing
 * beyond its constructor.
 */
package app.chat.search.listener;

import com.fenlerel.office.chat.fragment.ContactSearchFragment;
import com.fenlerel.office.fragment.invites.AbsInvitesFragment;

public final class InvitesListener implements AbsInvitesFragment.InvitesCallback {
    public final ContactSearchFragment fragment;

    public InvitesListener(ContactSearchFragment fragment) {
        this.fragment = fragment;
    }
}
