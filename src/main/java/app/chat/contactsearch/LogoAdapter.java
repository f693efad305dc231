/*
 * Grid variant of the contact search adapter. Every row uses the grid item layout and shows no
 * badges and no description. The avatar gets the app logo overlaid for each contact except the
 * entry whose id equals ContactSearchAdapter.moreId.
 */
package app.chat.contactsearch;

import android.app.Activity;
import android.view.View;

import com.fenlerel.filemano.R;

import app.contacts.ContactSearchResult2;

public class LogoAdapter extends ContactSearchAdapter {
    public LogoAdapter(Activity context) {
        super(context);
    }

    @Override
    public void bindAvatar(ContactViewHolder holder, ContactSearchResult2 contact) {
        super.bindAvatar(holder, contact);
        // The base avatar is bound first, then the logo is explicitly shown or hidden in both
        // branches, so a recycled holder never keeps the previous row's logo visibility.
        boolean moreOption = contact.getId() != ContactSearchAdapter.moreId;
        if (moreOption) {
            holder.avatarLogo.setVisibility(View.VISIBLE);
            holder.avatarLogo.setImageResource(R.drawable.ic_logo);
        } else {
            holder.avatarLogo.setVisibility(View.GONE);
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
}
