package app.chat.contactsearch;

import android.content.Context;
import android.view.View;

import app.chat.ItemViewHolder;
import app.contacts.ContactSearchResult2;

/**
 * Common base for all rows bound to a ContactSearchResult2. contactListener is reset to null on recycle.
 */
public abstract class BaseViewHolder extends ItemViewHolder<ContactSearchResult2> implements View.OnClickListener, View.OnLongClickListener {
    public ContactListener contactListener;

    public BaseViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    /** A tap opens the row's item. */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onOpenMessage(data, view);
        }
    }

    /** A long press previews the row's item. */
    @Override
    public boolean onLongClick(View view) {
        if (listener != null) {
            listener.onPreview(data, view);
        }
        return true;
    }
}
