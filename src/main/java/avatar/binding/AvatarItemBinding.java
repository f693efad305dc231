package avatar.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.chat.actions.ActionItem;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;
import com.fenlerel.widgets.TwoLineTextView;

/**
 * Views of one row showing an ActionItem (R.layout.avatar_item): an avatar image, a title, and an
 * icon that is visible only when the item asks for a premium badge. setItem takes the item;
 * executePendingBindings shows it.
 */
public class AvatarItemBinding {
  @Nullable public ActionItem mItem;
  @NonNull
  public final View root;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final TwoLineTextView titleView;

  @NonNull
  public final AppCompatImageView iconView;

  public AvatarItemBinding(@NonNull View root) {
    this.root = root;
    this.avatarView = root.findViewById(R.id.avatar);
    this.titleView = root.findViewById(R.id.title);
    this.iconView = root.findViewById(R.id.icon);
  }

  @NonNull
  public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new AvatarItemBinding(inflater.inflate(R.layout.avatar_item, parent, attachToParent));
  }

  @NonNull
  public View getRoot() {
    return root;
  }

  /**
   * A null item is accepted; it is shown by the next executePendingBindings.
   */
  public void setItem(@Nullable ActionItem item) {
    mItem = item;
  }

  public void executePendingBindings() {
    ActionItem item = mItem;
    if (item == null) {
      return;
    }
    avatarView.setImageBitmap(item.imageBitmap);
    titleView.setText(item.text);
    iconView.setVisibility(item.showPremiumBadge ? View.VISIBLE : View.GONE);
  }
}
