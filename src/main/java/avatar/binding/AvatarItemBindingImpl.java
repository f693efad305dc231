/*
 * Binds one ActionItem to the row views using dirty flags. setItem and invalidateAll set a bit in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under a lock,
 * reads the item's fields, and writes the bitmap, the text and the icon visibility. Every read or
 * write of mDirtyFlags other than its initial value happens inside synchronized(this).
 */
package avatar.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.chat.actions.ActionItem;

import com.fenlerel.filemano.R;
import com.fenlerel.libfilemng.BR;

public class AvatarItemBindingImpl extends AvatarItemBinding {

    /**
     * The content container's id is mapped to slot 4 of the bindings array, which the private
     * constructor casts to LinearLayout.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_content_container, 4);
    }
    @NonNull
    public final android.widget.FrameLayout rootContainer;

    public AvatarItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots are requested: 0 is the root FrameLayout, 1 the avatar, 2 the title, 3 the
        // icon and 4 the content container, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }
    private AvatarItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.fenlerel.office.chat.AvatarView) bindings[1]
            , (com.fenlerel.widgets.TwoLineTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            );
        this.avatarView.setTag(null);
        this.titleView.setTag(null);
        this.iconView.setTag(null);
        this.rootContainer = (android.widget.FrameLayout) bindings[0];
        this.rootContainer.setTag(null);
        setRootTag(root);
        // Setting flag 0x2 lets the first executeBindings pass the 0x3 mask even if setItem is
        // never called. With no item, the avatar gets a null bitmap, the title null text and the
        // icon GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment drops a pending 0x1, but 0x2 alone still passes the 0x3 mask, so
                // the next bind rewrites everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction, or from any setItem, until executeBindings clears the
        // flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the item variable is accepted; any other id returns false and changes nothing.
        if (BR.item == variableId) {
            setItem((ActionItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable ActionItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x1 marks the item as changed. It is ORed in so that a pending 0x2 is kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // The flags are copied and cleared in one locked step. A setItem that runs during the bind
        // sets fresh bits for the next rebind.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean itemShowPremiumBadge = false;
        java.lang.String itemText = null;
        ActionItem item = mItem;
        int iconViewVISIBILITYItemShowPremiumBadgeVISIBLEViewGONE = 0;

        // Mask 0x3 covers item changed (0x1) and full invalidate (0x2); either one rewrites all
        // three views.
        if ((dirtyFlags & 0x3L) != 0) {



                if (item != null) {
                    // read item.showPremiumBadge
                    itemShowPremiumBadge = item.getShowPremiumBadge();
                    // read item.text
                    itemText = item.getText();
                }
            // Bits 0x4 and 0x8 are set only in the local copy; mDirtyFlags is not touched.
            if((dirtyFlags & 0x3L) != 0) {
                if(itemShowPremiumBadge) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read item.showPremiumBadge ? View.VISIBLE : View.GONE
                iconViewVISIBILITYItemShowPremiumBadgeVISIBLEViewGONE = ((itemShowPremiumBadge) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The bitmap is read from item here rather than above. For example, showPremiumBadge
            // true makes the icon VISIBLE, while false or a null item makes it GONE.
            this.avatarView.setImageBitmap(item != null ? item.getBitmap() : null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, itemText);
            this.iconView.setVisibility(iconViewVISIBILITYItemShowPremiumBadgeVISIBLEViewGONE);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
        flag 2 (0x4L): item.showPremiumBadge ? View.VISIBLE : View.GONE
        flag 3 (0x8L): item.showPremiumBadge ? View.VISIBLE : View.GONE
    flag mapping end*/
}
