/*
 * Holder for section header rows (view type -3); onBindViewHolder writes the item's name into
 * headerTextView.
 */
package app.chat.contactsearch;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenlerel.filemano.R;

public class HeaderViewHolder extends BaseViewHolder {

    public TextView headerTextView;

    public HeaderViewHolder(Context context, View itemView) {
        super(context, itemView);
        headerTextView = itemView.findViewById(R.id.header_text);
    }
}
