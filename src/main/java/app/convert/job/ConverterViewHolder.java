/*
 * Recycler view holder whose item view is itself a TextView, kept as label so binding code needs
 * no cast.
 */
package app.convert.job;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ConverterViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;

    public ConverterViewHolder(TextView textView) {
        super(textView);
        this.label = (TextView) this.itemView;
    }
}
