package avatar.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.chat.actions.ActionItem;

import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

/**
 * Binding for one row showing an ActionItem: an avatar image, a title, and an icon that is visible
 * only when the item asks for a premium badge.
 */
public abstract class AvatarItemBinding extends ViewDataBinding {
  @Bindable public ActionItem mItem;
  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TwoLineTextView titleView;

  @NonNull
  public final AppCompatImageView iconView;

  public AvatarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatarView, TwoLineTextView titleView, AppCompatImageView iconView,
      LinearLayout itemContentContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarView = avatarView;
    this.titleView = titleView;
    this.iconView = iconView;
  }
  /**
   * A null item is accepted; setting an item schedules a rebind.
   */
  public abstract void setItem(@Nullable ActionItem item);
}
