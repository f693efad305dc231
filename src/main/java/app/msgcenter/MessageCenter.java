/*
 * Obtains a message center by reflectively calling getInstance on a controller class named at
 * runtime. If the lookup, the call or the cast throws, it falls back to a plain instance. In that
 * plain instance every method does nothing, and createCustomMessageFromPush returns null.
 */
package app.msgcenter;

import com.fenlerel.monetization.PushNotificationData;

import app.anon.TaskRunner;

public class MessageCenter {
    public static MessageCenter createInstance() {
        MessageCenter messageCenter;

        try {
            messageCenter = (MessageCenter) Class.forName("com.fenlerel.office.fragment.msgcenter.MessageCenterController")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable error) {
            messageCenter = new MessageCenter();
        }

        return messageCenter;
    }

    public void setCustomMessageAsRead(String messageID){
    }

    public void removeAllNonPushCustomMessages(){
    }

    public void setUpdateMessageAsRead(){
    }

    public void saveUpdateMessage(String updateMessage){
    }

    public TaskRunner createCustomMessageFromPush(PushNotificationData notificationData){
        return null;
    }
}
