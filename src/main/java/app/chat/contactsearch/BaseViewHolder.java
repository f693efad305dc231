package app.chat.contactsearch;

import android.content.Context;
import android.view.View;

import app.chat.ItemViewHolder;
import app.contacts.ContactSearchResult2;

/**
 * Common base for all rows bound to a ContactSearchResult2. listener2 is reset to null on recycle.
 */
public abstract class BaseViewHolder extends ItemViewHolder<ContactSearchResult2> {
    public ContactListener listener2;

    public BaseViewHolder(Context context, View itemView) {
        super(context, itemView);
    }
}
