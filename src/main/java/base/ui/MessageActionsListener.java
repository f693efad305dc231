package base.ui;

/**
 * Marks the object a conversation's rows report their actions to (the conversation screen's
 * MessagesListFragment.MessageActions); link previews reach the screen through it.
 */
public interface MessageActionsListener {
}
