package app.chat;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row bound to one item of a DataAdapterBase: the adapter sets context, data and listener when
 * it binds the row.
 */
public abstract class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    public Context context;
    public T data;
    public DataAdapterBase.ItemListener<T> listener;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
