/*
 * Adapter for the strip of already-selected contacts, drawn as a grid of avatars labelled with
 * first names only. Selecting goes through the base selectItem, and when that returns false the
 * contact is also added to the adapter's items via addItem. Each avatar gets two foreground
 * layers: the inherited check selector and a remove icon resolved from the theme in the
 * constructor.
 */
package app.chat.contactsearch;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fenlerel.filemano.R;

import app.contacts.ContactSearchResult2;
import com.fenlerel.office.util.DialogUtils;
import net.ixrino.NetworkUtils;

public class SelectedAvatarAdapter extends ContactSearchAdapter {

    /**
     * Drawable resource id resolved from the chat_avatar_remove theme attribute; it becomes the
     * second foreground layer.
     */
    public int avatarRemoveRes;

    public SelectedAvatarAdapter(Activity context) {
        super(context);
        Resources.Theme theme = context.getTheme();
        avatarRemoveRes = NetworkUtils.getThemeResourceId(theme, R.attr.chat_avatar_remove);
    }

    @Override
    public boolean selectItem(Object key, Object value) {
        String uri = (String) key;
        ContactSearchResult2 info = (ContactSearchResult2) value;
        boolean res = super.selectItem(uri, info);
        if (!res)
            addItem(info);

        return res;
    }

    /**
     * Same steps as selectItem, but typed, for callers that already hold a String uri and a
     * ContactSearchResult2.
     */
    public boolean trySelectItem(String uri, ContactSearchResult2 info) {
        boolean res = super.selectItem(uri, info);
        if (!res)
            addItem(info);

        return res;
    }

    @Override
    public void bindName(ContactViewHolder holder, ContactSearchResult2 contact) {
        String name = contact.getName();
        if (name != null) {
            // Splitting on a single space and taking part 0 shows the first word, e.g. "Ann Lee"
            // shows "Ann"; a name with no space is shown whole. A null name leaves the view's
            // previous text in place.
            String[] parts = name.split(" ");
            holder.nameView.setText(parts[0]);
        }
    }

    @Override
    public void bindBadges(ContactViewHolder holder, ContactSearchResult2 contact) {
        // ignore
    }

    @Override
    public void bindDescription(ContactViewHolder holder, ContactSearchResult2 contact) {
        holder.descriptionView.setVisibility(View.GONE);
    }

    @Override
    public int layoutForViewType(int viewType) {
        return R.layout.contact_list_item_grid;
    }

    @Override
    public int getAvatarSize() {
        return context.getResources().getDimensionPixelSize(R.dimen.chat_search_selected_avatar_size);
    }

    @Override
    public Drawable[] createForegroundDrawables() {
        // Index 0 is the tinted check selector and index 1 the tinted remove icon, in that order.
        Drawable[] res = new Drawable[2];
        res[0] = DialogUtils.getTintedDrawable(context, avatarBgCheckSelector);
        res[1] = DialogUtils.getTintedDrawable(context, avatarRemoveRes);
        return res;
    }

    public void addItemAtEnd(Object item){
        // The last index, size minus one, is reported as inserted, so the new entry must already
        // be at the end of items when this runs.
        int pos = items.size() -1;
        notifyItemInserted(pos);
    }
}
