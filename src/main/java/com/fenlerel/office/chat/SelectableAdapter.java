/*
 * Base RecyclerView adapter that keeps an ordered item list and a map of selected items keyed by
 * id. The list mutators are synchronized, and each ends with notifyDataSetChanged, so the whole
 * list redraws after any change. Selection runs through toggleSelection, which calls the
 * overridable onSelectionChanged hook. getItems and getSelectedItems return the live collections,
 * so changing them directly bypasses both the locking and the redraw.
 */
package com.fenlerel.office.chat;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SelectableAdapter<T extends RecyclerView.ViewHolder, DataType, IdType>
        extends RecyclerView.Adapter<T> {
    protected Context context;
    protected List<DataType> items = new ArrayList<>();
    /**
     * Keyed by id rather than position, so insertions that shift positions leave it intact, and
     * clearItems does not touch it.
     */
    protected HashMap<IdType, DataType> selectedItems = new HashMap<>();

    public SelectableAdapter(Context context) {
        this.context = context;
    }

    protected synchronized DataType getItem(int position) {
        return items.get(position);
    }

    public final synchronized void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * atIndex must lie between 0 and the current size; otherwise addAll throws
     * IndexOutOfBoundsException.
     */
    public final synchronized void insertItems(int atIndex, List<? extends DataType> items) {
        this.items.addAll(atIndex, items);
        notifyDataSetChanged();
    }

    public final synchronized void addItems(List<? extends DataType> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Items already present (by equals) are skipped. Each new item is inserted at atIndex, shifting
     * later items, or is appended once atIndex reaches the end. atIndex advances only for new items.
     * E.g. [a,b,c], newItems [b,x], atIndex 1: b is skipped and x is inserted, giving [a,x,b,c].
     */
    public final synchronized void insertNewItems(List<? extends DataType> newItems, int atIndex) {
        // contains is a linear equals scan, so the loop costs about items times newItems
        // comparisons.
        for (DataType dy : newItems) {
            if (!this.items.contains(dy)) {
                if (atIndex >= this.items.size()) {
                    this.items.add(dy);
                } else {
                    this.items.add(atIndex, dy);
                }
                atIndex++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Backs getItemCount, so the adapter shows every stored item.
     */
    public final int size() {
        return items.size();
    }

    public final boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    public final boolean hasMultipleSelection() {
        return selectedItems.size() > 1;
    }

    public final List<DataType> getItems() {
        return items;
    }

    public final HashMap<IdType, DataType> getSelectedItems() {
        return selectedItems;
    }

    public interface SelectionListener<IdType> {

    }

    public interface ClickListener<DataType> {
        void onItemClick(DataType item);

        void onItemClickWithView(DataType item, View view);
    }

    protected ClickListener<DataType> clickListener;
    protected SelectionListener<IdType> selectionListener;

    public final void setClickListener(ClickListener<DataType> clickListener) {
        this.clickListener = clickListener;
    }

    public final void setSelectionListener(SelectionListener<IdType> listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return size();
    }

    /**
     * Override to implement custom highlight
     */
    public void onSelectionChanged(IdType key) {
        notifyDataSetChanged();
    }

    /**
     * Removes key if it is already selected, otherwise stores key with dataItem; either way
     * onSelectionChanged runs once. For example, toggling key 5 twice leaves the selection as it
     * was.
     */
    public final void toggleSelection(IdType key, DataType dataItem) {
        if (selectedItems.containsKey(key)) {
            if (selectedItems.containsKey(key)) {
                selectedItems.remove(key);
                onSelectionChanged(key);
                if (null != selectionListener) {
                    selectedItems.size();
                }
            }
        } else {
            if (!selectedItems.containsKey(key)) {
                selectedItems.put(key, dataItem);
                onSelectionChanged(key);
                if (null != selectionListener) {
                    selectedItems.size();
                }
            }
        }
    }
}
