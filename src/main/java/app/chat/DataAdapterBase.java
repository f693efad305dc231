package app.chat;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with the context its rows inflate from and the
 * listener its rows report clicks to. Subclasses change items under the adapter's lock.
 */
public abstract class DataAdapterBase<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final List<T> items = new ArrayList<>();
    public ItemListener<T> listener;

    /**
     * Told when a row asks to open its item, or to preview it.
     */
    public interface ItemListener<T> {
        void onPreview(T item, View view);

        void onOpenMessage(T item, View view);
    }

    public DataAdapterBase(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        synchronized (this) {
            return items.size();
        }
    }

    /**
     * Replaces every item and redraws the list.
     */
    public void setItems(List<? extends T> newItems) {
        synchronized (this) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> newItems) {
        synchronized (this) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public int getDataSize() {
        synchronized (this) {
            return items.size();
        }
    }

    /**
     * Puts item at index of the list and redraws the list.
     */
    public void insert(int index, T item) {
        synchronized (this) {
            items.add(Math.min(Math.max(index, 0), items.size()), item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        setItems(null);
    }

    /**
     * The selected items by id; rows show a check for the ids held here.
     */
    public final LinkedHashMap<Object, T> idMap = new LinkedHashMap<>();

    public void clearIds() {
        synchronized (this) {
            idMap.clear();
        }
        notifyDataSetChanged();
    }

    public boolean hasMultipleIds() {
        synchronized (this) {
            return idMap.size() > 1;
        }
    }

    /**
     * Redraws the row of the item with the given id; subclasses that know their ids redraw only
     * that row.
     */
    public void notifyItemChangedById(Object id) {
        notifyDataSetChanged();
    }

    /**
     * Toggles the selection of key: an unselected key is selected with value and false is
     * returned; a selected key is unselected and true is returned.
     */
    @SuppressWarnings("unchecked")
    public boolean selectItem(Object key, Object value) {
        boolean wasSelected;
        synchronized (this) {
            wasSelected = idMap.containsKey(key);
            if (wasSelected) {
                idMap.remove(key);
            } else {
                idMap.put(key, (T) value);
            }
        }
        notifyDataSetChanged();
        return wasSelected;
    }

    /**
     * Appends item to the list.
     */
    public void addItem(T item) {
        int pos;
        synchronized (this) {
            items.add(item);
            pos = items.size() - 1;
        }
        notifyItemInserted(pos);
    }
}
