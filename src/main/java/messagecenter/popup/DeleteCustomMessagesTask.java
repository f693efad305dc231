/*
 * Removes from the message center every custom message that was not received from a push, leaving
 * push messages and other message types alone. run() fetches the full list with
 * getAllMessagesPrv(true) and calls deleteMessage for each match.
 */
package messagecenter.popup;

import com.fenlerel.office.fragment.msgcenter.CustomMessage;
import com.fenlerel.office.fragment.msgcenter.IMessageCenterType;
import com.fenlerel.office.fragment.msgcenter.MessageCenterController;

import java.util.List;

public final class DeleteCustomMessagesTask implements Runnable {
    public final MessageCenterController controller;

    @Override
    public final void run() {
        List<IMessageCenterType> allMessages = controller.getAllMessagesPrv(true);
        for (IMessageCenterType msg : allMessages) {
            if (msg instanceof CustomMessage && !((CustomMessage)msg).isReceivedFromPush()) {
                controller.deleteMessage(msg);
            }
        }
    }

    public DeleteCustomMessagesTask(MessageCenterController controller) {
        this.controller = controller;
    }
}
