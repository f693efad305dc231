package app.core.base.ui;

/**
 * Actions on one item of a list, by the item's id (the chat message list: cancel the upload of a
 * message).
 */
public interface ItemActionListener {
    void onCancel(long itemId);
}
