/*
 * Row holder for every row that is neither a header nor an action row. It looks up the name,
 * description, avatar, badge and invite views once from the inflated layout, and the adapter fills
 * them on each bind.
 */
package app.chat.contactsearch;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlerel.filemano.R;
import com.fenlerel.office.chat.AvatarView;

public class ContactViewHolder extends BaseViewHolder {
    public TextView nameView;
    public TextView descriptionView;
    public AvatarView avatar;
    public ImageView officeSuiteBadge;
    public ImageView fileCommanderBadge;
    public ImageView avatarLogo;
    public TextView inviteTextView;
    public View itemView;

    /**
     * Set by bindAvatar to the pending photo callback; onViewRecycled flags it cancelled and
     * clears it.
     */
    public ContactPhotoLoader.BitmapCallback avatarCallback;

    public ContactViewHolder(Context context, View itemView) {
        super(context, itemView);
        this.itemView = itemView;
        avatar = itemView.findViewById(R.id.avatar);
        nameView = itemView.findViewById(R.id.name);
        descriptionView = itemView.findViewById(R.id.description);
        inviteTextView = itemView.findViewById(R.id.invite_text_view);
        officeSuiteBadge = itemView.findViewById(R.id.has_office_suite);
        fileCommanderBadge = itemView.findViewById(R.id.has_file_commander);
        avatarLogo = itemView.findViewById(R.id.avatar_logo);
        // The invite view's click listener is attached only when the layout contains that view.
        if (inviteTextView != null) {
            inviteTextView.setOnClickListener(new CallClickListener(this));
        }
    }
}
