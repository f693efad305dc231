/*
 * Implements a menu item whose state lives in its own public fields rather than in the
 * ActionMenuItem superclass, which receives only placeholder values. Titles and icons may be given
 * as resource ids and are resolved through the context on first get, then cached; setting one form
 * clears the other. Title and icon setters raise titleChanged and iconChanged until the clear
 * methods reset them. A title ending in a down-pointing triangle has that character drawn as a
 * shared arrow bitmap, and action views given by layout id are inflated on the main thread.
 */
package app.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.core.internal.view.SupportMenuItem;

import com.fenlerel.filemano.R;

import app.about.utils.ActivityUtils;

public class MenuItemImpl2 extends ActionMenuItem {

    public CharSequence title;
    public int titleId;
    public CharSequence titleCondensed;

    public Drawable icon;
    public int iconId;

    public char alphabeticShortcut;
    public char numericShortcut;

    public boolean checked;
    /**
     * Boolean fields start false, so a new item is disabled and hidden until setEnabled(true) and
     * setVisible(true) are called.
     */
    public boolean enabled;
    public boolean visible;
    public boolean checkable;

    /**
     * Ids and order default to 0 here, not to the -1 passed to the superclass, and the getters
     * read these fields.
     */
    public int groupId;
    public int itemId;
    public int order;
    public int actionViewId;

    public Intent intent;

    public Object tag;

    public OnMenuItemClickListener listener;
    public SubMenu subMenu;

    public View actionView;
    public Context context;
    /**
     * Shared by every item and loaded once by getArrow.
     */
    public static Bitmap arrowBitmap;

    /**
     * Raised by each icon and title setter and lowered only by the clear methods, so a reader can
     * tell whether anything changed since its last reset.
     */
    public boolean iconChanged;
    public boolean titleChanged = false;

    public boolean isIconChanged() {
        return iconChanged;
    }

    public boolean isTitleChanged() {
        return titleChanged;
    }

    public void clearIconChanged() {
        this.iconChanged = false;
    }
    public void clearTitleChanged() {
        this.titleChanged = false;
    }

    public MenuItemImpl2(Context context) {
        // Group, id, order and title passed up are placeholders; the overriding getters below
        // never consult them.
        super(context, -1, -1,-1, -1, null);
        actionViewId = 0;
        this.context = context;
    }

    public static Bitmap getArrow(Context context) {
        // Loaded on first call through ActivityUtils and reused afterwards; the context argument
        // is not used for loading.
        if (arrowBitmap == null) {
            arrowBitmap = ActivityUtils.getBitmap(R.drawable.ic_tb_arrow);
        }
        return arrowBitmap;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    @Override
    public View getActionView() {
        return actionView;
    }

    public int getActionViewId() {
        return actionViewId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Drawable getIcon() {
        // Lazy load only when no drawable is held and an id is set, so a drawable from
        // setIconDrawable is returned as is.
        if (icon == null && iconId != 0) {
            icon = AppCompatResources.getDrawable(context, iconId);
        }
        return icon;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public androidx.core.view.ActionProvider getSupportActionProvider() {
        return null;
    }

    public OnMenuItemClickListener getLsitener() {
        return listener;
    }

    @Override
    public char getNumericShortcut() {
        return numericShortcut;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public SubMenu getSubMenu() {
        return subMenu;
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public CharSequence getTitle() {
        // Lazy resolve: after setTitle(R.string.x) then setTitle((CharSequence) null), title is
        // null and titleId is still set, so the resource string is returned again. Resource titles
        // skip the arrow-span step of setTitle(CharSequence).
        if (title == null && titleId != 0) {
            title = context.getString(titleId);
        }
        return title;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return titleCondensed;
    }

    public int getTitleId() {
        return titleId;
    }

    @Override
    public boolean hasSubMenu() {
        return subMenu != null;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
    @Override
    public boolean isVisible() {
        return visible;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        return setIconId(iconRes);
    }

    @Override
    public MenuItem setIcon(Drawable drawable) {
        return setIconDrawable(drawable);
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        CharSequence titleAux = getTitle();
        // Falls back to the literal @null when the item has no title.
        return titleAux == null ? "@null" : titleAux.toString();
    }

    @Override
    public SupportMenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public SupportMenuItem setAlphabeticShortcut(char alphaChar) {
        alphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public SupportMenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public SupportMenuItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public SupportMenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public SupportMenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public SupportMenuItem setNumericShortcut(char numericChar) {
        numericShortcut = numericChar;
        return this;
    }

    @Override
    public SupportMenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.listener = onMenuItemClickListener;
        return this;
    }

    @Override
    public SupportMenuItem setShortcut(char numericShortcuts, char alphaShortcuts) {
        numericShortcut = numericShortcuts;
        alphabeticShortcut = alphaShortcuts;
        return this;
    }

    @Override
    public SupportMenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public SupportMenuItem setSupportActionProvider(androidx.core.view.ActionProvider actionProvider) {
        // The provider is not kept.
        return this;
    }

    public void setShortcutLabel(String name) {

    }

    @Override
    public void setShowAsAction(int actionEnum) {

    }

    @Override
    public SupportMenuItem setTitleCondensed(CharSequence charSequence) {
        titleCondensed = charSequence;
        return this;
    }

    @Override
    public SupportMenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public SupportMenuItem setActionView(View view) {
        actionView = view;
        return this;
    }

    public SupportMenuItem setIconDrawable(Drawable icon) {
        this.icon = icon;
        // Zeroing iconId stops getIcon from replacing this drawable with a resource, and a null
        // drawable clears the icon entirely.
        iconId = 0;
        iconChanged = true;

        return this;
    }

    @Override
    public SupportMenuItem setTitle(CharSequence title) {
        SpannableString spanned = null;
        // a trailing down-pointing triangle is drawn as the arrow bitmap
        if (title != null && title.length() != 0 && title.charAt(title.length() - 1) == '\u25BC') {
            // Example: for a 6-character title ending in the triangle, the image span covers index
            // 5 to 6, so only that last character is drawn as the bitmap; titleId is left as it
            // was.
            spanned = new SpannableString(title);
            ImageSpan span = new ImageSpan(context, getArrow(context), ImageSpan.ALIGN_BASELINE);
            spanned.setSpan(span, title.length() - 1, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Titles without the trailing triangle, including null or empty ones, are stored
        // unchanged.
        this.title = spanned != null ? spanned : title;
        titleChanged = true;
        return this;
    }

    @Override
    public SupportMenuItem setActionView(int resId) {
        // The id is stored even when 0, and a 0 id leaves the current actionView untouched.
        actionViewId = resId;
        if (resId != 0) {
            Runnable infRunble = new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // A throwaway LinearLayout lets the inflater build layout params without
                    // attaching the view anywhere.
                    actionView = inflater.inflate(resId, new LinearLayout(context), false);
                }
            };

            // Off the main thread the inflation is posted to the main looper, so actionView keeps
            // its old value until that message runs.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                infRunble.run();
            } else {
                new Handler(context.getMainLooper()).post(infRunble);
            }
        }
        return this;
    }

    public SupportMenuItem setIconId(int id) {
        iconId = id;
        // Dropping the cached drawable makes the next getIcon load the new resource.
        icon = null;
        iconChanged = true;

        return this;
    }

    @Override
    public SupportMenuItem setTitle(int id) {
        this.titleId = id;
        titleChanged = true;
        // Nulling the stored text forces getTitle to resolve the new resource on its next call.
        title = null;
        return this;
    }

    @Override
    public SupportMenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        return this;
    }

}
