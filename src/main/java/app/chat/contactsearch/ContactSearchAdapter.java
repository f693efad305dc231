/*
 * Adapts ContactSearchResult2 items to RecyclerView rows for contact search. getItemViewType turns
 * the fixed ids below into negative view types, and ordinary results get type 0.
 * onCreateViewHolder picks the layout and holder for a type and sets each special row's fixed icon
 * once. onBindViewHolder fills the per-item text, avatar, badges and selection state. Avatars load
 * asynchronously through ContactPhotoLoader into an AvatarBitmapHandler, whose callback is
 * cancelled when a type 0 holder is recycled. Reads and writes of items go through the adapter's
 * monitor, and the selection lives in idMap from the base class.
 */
package app.chat.contactsearch;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlerel.connect.common.beans.ContactSearchSection;
import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.contact.search.ContactResult;
import com.fenlerel.office.chat.contact.search.GroupResult;

import app.chat.DataAdapterBase;
import app.chat.cache.DiskBitmapCache.ThumbnailRequest;
import app.contacts.ContactSearchResult2;
import com.fenlerel.office.util.DialogUtils;
import com.fenlerel.connect.client.utils.ThemeUtils;

import java.util.List;

public class ContactSearchAdapter extends DataAdapterBase<ContactSearchResult2> {
    /**
     * Ids of the special rows. Each of "-7", "-6", "-5", "-3", "-2" and "-1" maps to the view type
     * of the same number in getItemViewType.
     */
    public static final String moreId = String.valueOf(-7);
    public static final String actionsId = String.valueOf(-6);
    public static final String contactsId = String.valueOf(-2);
    public static final String inviteId = String.valueOf(-1);
    public static final String headerId = String.valueOf(-3);
    public static final String otherId = String.valueOf(-4);

    public static final String syncId = String.valueOf(-5);
    /**
     * When false, group rows other than the otherId row are bound with height 0, which collapses
     * them in place.
     */
    public boolean expanded = true;
    /**
     * Square thumbnail request at the avatar size; with a 96-pixel size the key string is "96x96".
     */
    public final ThumbnailRequest avatarSpec;
    public int noCheckSelector;
    public int avatarBgCheckSelector;
    public int avatarCheckSelector;

    public int dividerColor;
    public int iconColor;

    public ContactListener contactListener;

    public ContactSearchAdapter(Activity contactSearchBase) {
        super(contactSearchBase);

        int size = getAvatarSize();
        avatarSpec = new ThumbnailRequest(size, size, size + "x" + size);

        // Theme attribute resource ids, resolved once: the no-check selector for fixed-icon rows
        // and the two layers of the checkable avatar foreground.
        noCheckSelector = ThemeUtils.resolveResourceId(contactSearchBase, R.attr.chat_contact_search_no_check_selector);
        avatarBgCheckSelector = ThemeUtils.resolveResourceId(contactSearchBase, R.attr.chat_avatar_bg_check);
        avatarCheckSelector = ThemeUtils.resolveResourceId(contactSearchBase, R.attr.chat_avatar_check);

        // Tints for the "more" row: one for its avatar background and one for its icon.
        dividerColor = ContextCompat.getColor(contactSearchBase, R.color.chat_contact_picker_title_divider_light);
        iconColor = ContextCompat.getColor(contactSearchBase, R.color.more_icon_color);
    }

    @Override
    public int getItemViewType(int position) {
        ContactSearchResult2 item;
        // The position lookup is synchronized because addItems and addItemsUpTo change items under
        // the same monitor.
        synchronized (this) {
            item = items.get(position);
        }
        String id = item.getId();
        if (contactsId.equals(id))
            return -2;
        if (inviteId.equals(id))
            return -1;
        if (headerId.equals(id))
            return -3;
        if (syncId.equals(id))
            return -5;

        if (actionsId.equals(id))
            return -6;
        if (moreId.equals(id))
            return -7;

        // Any other id, including otherId, is an ordinary result row of type 0.
        return 0;
    }

    @Override
    public void notifyItemChangedById(Object id) {
        String id2 = (String) id;
        // Only the first row whose id matches is refreshed, and rows with a null id are skipped.
        for (int i = 0; i < items.size(); i++) {
            ContactSearchResult2 resItem = items.get(i);
            if (resItem.getId() != null && resItem.getId().equals(id2)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<ContactSearchResult2> data) {
        setItems(data);
    }

    public synchronized void addItems(List<ContactSearchResult2> newItems) {
        // Items already present (by equals) are skipped, and one notifyDataSetChanged covers the
        // whole batch, only when something was added.
        boolean changed = false;
        for (ContactSearchResult2 item : newItems) {
            if (!items.contains(item)) {
                changed = true;
                items.add(item);
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public synchronized void addItemsUpTo(List<ContactSearchResult2> newItems, int max) {
        // Example: with 8 rows, max 10 and five new distinct items, two are added and the loop
        // stops at 10. With 10 or more rows already present, nothing is added.
        if (items.size() >= max) {
            return;
        }
        boolean changed = false;
        for (ContactSearchResult2 item : newItems) {
            if (!items.contains(item)) {
                changed = true;
                items.add(item);
                if (items.size() >= max) {
                    break;
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void bindAvatar(
            ContactViewHolder holder,
            ContactSearchResult2 item
    ) {
        int size = getAvatarSize();
        ViewGroup.LayoutParams lp = holder.avatar.getLayoutParams();
        // The avatar is resized only when its layout params differ, which avoids a layout request
        // on every bind.
        if (size != lp.height || size != lp.width) {
            lp.height = size;
            lp.width = size;
            holder.avatar.setLayoutParams(lp);
        }

        int viewType = holder.getItemViewType();
        if (viewType == 0 ||
                viewType == -4) {
            // The old drawable is cleared and a fresh handler is made, so the previous row's image
            // is not left showing while the new one loads.
            holder.avatar.setImageDrawable(null);
            holder.avatarCallback = new AvatarBitmapHandler(holder);
            // Groups with an address load a photo. Groups without one show the fixed group icon
            // and start no load.
            if (item instanceof GroupResult) {
                if (!TextUtils.isEmpty(item.getAddress())) {
                    ContactPhotoLoader.getInstance().loadPhoto(item.getAvatarUrl(), item.getAddress(), holder.avatarCallback,
                            avatarSpec);
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_group);
                }
            } else {
                // Contacts pass the description, or the name when the description is empty, to the
                // avatar before the photo load starts.
                String name = !TextUtils.isEmpty(item.getDescription()) ? item.getDescription() : item.getName();
                holder.avatar.setContactName(name);
                ContactPhotoLoader.getInstance().loadPhoto(item.getAvatarUrl(), item.getAddress(), holder.avatarCallback,
                        avatarSpec);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        ContactSearchResult2 item;
        synchronized (this) {
            item = items.get(position);
        }
        // Headers bind only their text. Action rows (-6) bind nothing but contactListener. Every other
        // type is a ContactViewHolder.
        if (baseViewHolder.getItemViewType() == -3) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)baseViewHolder;
            String name = item.getName();
            headerViewHolder.headerTextView.setText(name);
        } else if (baseViewHolder.getItemViewType() != -6) {
            ContactViewHolder contactViewHolder = (ContactViewHolder) baseViewHolder;
            // Holders are reused, so data, context, listener and both click handlers are
            // reassigned on every bind.
            contactViewHolder.data = item;
            contactViewHolder.context = context;
            contactViewHolder.listener = listener;
            // The avatar shows as checked when the item's id is in the selection map.
            contactViewHolder.avatar.setChecked(idMap.containsKey(item.getId()));
            contactViewHolder.itemView.setOnClickListener(baseViewHolder);
            contactViewHolder.itemView.setOnLongClickListener(baseViewHolder);

            bindAvatar(contactViewHolder, item);
            bindName(contactViewHolder, item);
            bindDescription(contactViewHolder, item);
            bindBadges(contactViewHolder, item);
            ViewGroup.LayoutParams lp = contactViewHolder.itemView.getLayoutParams();
            // Height is reset to WRAP_CONTENT on every bind because a reused holder may still
            // carry height 0 from a collapsed group row.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expanded &&
                    item instanceof GroupResult &&
                    !otherId.equals(item.getId())) {
                lp.height = 0;
            }
            contactViewHolder.itemView.setLayoutParams(lp);
        }
        // Every holder type, including action rows, receives the adapter's contactListener, and
        // onViewRecycled clears it again.
        baseViewHolder.contactListener = contactListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // layoutForViewType and the branches below must agree. Type -3 gets the header layout and
        // HeaderViewHolder, -6 gets the actions layout and ContactPermissionsHolder, and every
        // other type gets the contact layout and ContactViewHolder.
        int layoutId = layoutForViewType(viewType);
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(layoutId, parent, false);

        if (viewType == -3) {
            viewHolder = new HeaderViewHolder(context, itemView);
        } else if (viewType == -6) {
            viewHolder = new ContactPermissionsHolder(context, itemView);
        } else {
            ContactViewHolder contactViewHolder = new ContactViewHolder(context, itemView);
            viewHolder = contactViewHolder;
            // A holder keeps its view type, so fixed icons and selectors are set once here rather
            // than on each bind.
            if (viewType == -2) {
                contactViewHolder.avatar.setImageResource(R.drawable.ic_contacts);
                contactViewHolder.avatar.setForegroundSelector(noCheckSelector);
            } else if (viewType == -1) {
                contactViewHolder.avatar.setImageResource(R.drawable.ic_invite_friends);
                contactViewHolder.avatar.setForegroundSelector(noCheckSelector);
            } else if (viewType == -5) {
                contactViewHolder.avatar.setImageResource(R.drawable.ic_sync);
                contactViewHolder.avatar.setForegroundSelector(noCheckSelector);
            } else if (viewType == -7) {
                contactViewHolder.avatar.setImageResource(R.drawable.ic_more_horizontal);
                // The "more" row tints its avatar background with the divider color and its icon
                // with the icon color.
                contactViewHolder.avatar.getBackground().setColorFilter(dividerColor, PorterDuff.Mode.SRC_ATOP);
                contactViewHolder.avatar.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            } else if (viewType == 0) {
                contactViewHolder.avatar.setContactName("Me");
                // Type 0 rows get a two-layer foreground, background then check mark, so the
                // selection can be drawn over the avatar.
                contactViewHolder.avatar.setForegroundSelector(new LayerDrawable(createForegroundDrawables()));
            }
        }

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        super.onViewAttachedToWindow(viewHolder);
        if (viewHolder.getItemViewType() == -5) { // spin the sync icon
            final ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_around_center);
            // The rotation repeats without end, so it runs for as long as the row stays attached.
            anim.setRepeatCount(Animation.INFINITE);
            contactViewHolder.avatar.startAnimation(anim);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        super.onViewDetachedFromWindow(viewHolder);
        if (viewHolder.getItemViewType() == -5) {
            final ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
            // Detaching stops the rotation started in onViewAttachedToWindow.
            contactViewHolder.avatar.clearAnimation();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        super.onViewRecycled(viewHolder);
        if (viewHolder.getItemViewType() == 0) {
            ContactViewHolder contactViewHolder = (ContactViewHolder)viewHolder;
            // For type 0 rows, the pending avatar callback is flagged cancelled and the holder
            // drops its reference to it.
            if (contactViewHolder.avatarCallback != null) {
                contactViewHolder.avatarCallback.cancelled = true;
                contactViewHolder.avatarCallback = null;
            }
        }
        viewHolder.contactListener = null;
    }

    public void bindDescription(ContactViewHolder contactViewHolder, ContactSearchResult2 item) {
        int viewType = contactViewHolder.getItemViewType();
        // Sync, contacts and invite rows never show a description line.
        if (viewType == -5 ||
            viewType == -2 ||
            viewType == -1) {
            contactViewHolder.descriptionView.setVisibility(View.GONE);
        } else {
            // Only a ContactResult with a non-empty description shows the second line, and that
            // line holds the name, because bindName puts the description in the title. With
            // description "D" and name "N", the row reads "D" over "N".
            if (!TextUtils.isEmpty(item.getDescription()) && item instanceof ContactResult) {
                contactViewHolder.descriptionView.setVisibility(View.VISIBLE);
                contactViewHolder.descriptionView.setText(item.getName());
            } else {
                contactViewHolder.descriptionView.setVisibility(View.GONE);
            }
        }
    }

    public void bindName(ContactViewHolder contactViewHolder, ContactSearchResult2 item) {
        String name = item.getDescription();
        // bindDescription relies on this choice: the title is the description for a ContactResult
        // that has one, and the name otherwise.
        if (!TextUtils.isEmpty(name) && item instanceof ContactResult) {
            contactViewHolder.nameView.setText(name);
        }else{
            contactViewHolder.nameView.setText(item.getName());
        }
    }

    public int getAvatarSize() {
        // The size is read in pixels from resources on every call; the constructor and bindAvatar
        // both use it.
        return context.getResources().getDimensionPixelSize(R.dimen.chat_avatar_size);
    }

    public Drawable[] createForegroundDrawables() {
        // Layer order matters: the background layer is drawn first and the check layer over it.
        return new Drawable[]{
                DialogUtils.getTintedDrawable(context, avatarBgCheckSelector),
                DialogUtils.getTintedDrawable(context, avatarCheckSelector)};
    }

    public void updateGroupsVisibility(boolean showGroups) {
        // Hiding groups clears the selection only if a selected item is a group. Showing them
        // clears it when hasMultipleIds() is true.
        if (!showGroups) {
            boolean hasGroups = false;
            for (ContactSearchResult2 item : idMap.values()) {
                if (item instanceof GroupResult) {
                    hasGroups = true;
                    break;
                }
            }
            if (hasGroups) {
                clearIds();
            }
        } else {
            if (hasMultipleIds()) {
                clearIds();
            }
        }
    }


    public void bindBadges(ContactViewHolder contactViewHolder, ContactSearchResult2 item) {
        // The two badges follow isSelectable and isFavorite respectively.
        contactViewHolder.officeSuiteBadge.setVisibility(item.isSelectable() ? View.VISIBLE : View.GONE);
        contactViewHolder.fileCommanderBadge.setVisibility(item.isFavorite() ? View.VISIBLE : View.GONE);
        // The invite text shows for contacts or business section items that are neither selectable
        // nor favorite. An item with either flag gets a badge instead.
        boolean isPhoneContact = (item.getSection() == ContactSearchSection.contacts || item.getSection() == ContactSearchSection.business) &&
                !item.isSelectable() &&
                !item.isFavorite();
        contactViewHolder.inviteTextView.setVisibility(isPhoneContact ? View.VISIBLE : View.GONE);
    }

    public int layoutForViewType(int viewType) {
        // Must match the holder chosen in onCreateViewHolder for the same type.
        if (viewType == -3) {
            return R.layout.contact_list_header_item;
        }
        if (viewType == -6) {
            return R.layout.contact_list_actions_item;
        }
        return R.layout.contact_list_item;
    }
}
