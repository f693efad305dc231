/*
 * Checks the message center's handling of custom messages from start to end. A fresh center from
 * MessageCenter.createInstance stores messages, lists the unread ones for the agitation bar and
 * popup, marks one as read, dismisses another from the bar and then deletes it. The helper builds
 * each message from an MsAppsClient record with a single English item. Because of that, two
 * messages built with the same id are treated as the same message in every call.
 */
package com.fenlerel.office.fragment.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlerel.apps.MsAppsClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import app.msgcenter.MessageCenter;

/** The message center (MessageCenterController, found by MessageCenter.createInstance): store, read, dismiss. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterControllerTest {

    /** A stored custom message as MsAppsClient gives it: id, an English title "Title id" and text "Text id". */
    public static CustomMessage message(String id) {
        // The item map holds only an "en" entry, and empty payload maps are set on both the item
        // and the message.
        MsAppsClient.CustomMsgItem en = new MsAppsClient.CustomMsgItem();
        en.setTitle("Title " + id);
        en.setContent("Text " + id);
        en.setPayload(new HashMap<String, String>());
        HashMap<String, MsAppsClient.CustomMsgItem> items = new HashMap<>();
        items.put("en", en);
        MsAppsClient.CustomMsg msg = new MsAppsClient.CustomMsg();
        msg.setId(id);
        msg.setPayload(new HashMap<String, String>());
        msg.setItems(items);
        return new CustomMessage(msg);
    }

    @Test
    public void storedMessagesAreReadDismissedAndDeleted() {
        MessageCenterController center = (MessageCenterController) MessageCenter.createInstance();
        center.addMessage(message("m1"));
        center.addMessage(message("m2"));
        // Adding m1 a second time must not create a second entry, because the list below counts
        // two messages and not three.
        center.addMessage(message("m1"));

        List<IMessageCenterType> unread = center.getAllMessagesForAgitationBarAndPopup();
        assertEquals(2, unread.size());
        // The message added first is listed first, so the list keeps the order in which messages
        // were added.
        assertEquals("m1", unread.get(0).getId());

        // Marking m1 as read and dismissing m2 from the bar each remove a message from the
        // bar-and-popup list. A message rebuilt from its id is enough to find the stored one.
        center.setCustomMessageAsRead("m1");
        center.handleMessageDismissAgitationBar(message("m2"));

        List<IMessageCenterType> left = center.getAllMessagesForAgitationBarAndPopup();
        assertEquals(1, left.size());
        assertEquals("m2", left.get(0).getId());
        assertTrue(center.getCustomMessageByID("m2").isClosedInAgitationBar());
        // Neither step removes a message from storage, so getAllMessagesPrv(true) still counts
        // both the read message and the dismissed one.
        assertEquals(2, center.getAllMessagesPrv(true).size());

        center.deleteMessage(message("m2"));
        assertNull(center.getCustomMessageByID("m2"));

        // After m2 is deleted only m1 is left, and it keeps the read flag set earlier.
        assertEquals(1, center.getAllMessagesPrv(true).size());
        assertTrue(center.getCustomMessageByID("m1").isRead());
    }
}
