/*
 * Handles "groupmeta" push messages by decoding them as GroupPushPayload and acting on the
 * "subtype" entry of their string map. A muted update changes one group's mute state, blocked
 * changes one account's blocked flag through GroupsConfigurationManager, and deleted removes the
 * chat. Unknown subtypes and payloads without a map return false, so the push counts as not
 * handled here.
 */
package app.chat;

import android.content.Context;
import android.util.LongSparseArray;
import android.util.Pair;

import app.chat.groups.GroupsConfigurationManager;
import app.messaging.Flags;
import app.messaging.Registrable;

import com.fenlerel.connect.common.beans.GroupPushPayload;

import java.util.ArrayList;
import java.util.Map;

public class GroupPushHandler implements Registrable {
    @Override
    public Class<GroupPushPayload> loadClass(String type) {
        // Any other type gets null, so this handler does not decode it.
        if ("groupmeta".equals(type)) {
            return GroupPushPayload.class;
        } else {
            return null;
        }
    }

    @Override
    public boolean handle(Context context, String type, Object payload, Flags flags) {
        Map<String, String> map = ((GroupPushPayload) payload).getMap();
        if (map == null) {
            return false;
        }
        String subType = map.get("subtype");
        if ("muted".equals(subType)) {
            // Long.valueOf throws NumberFormatException if the group entry is missing or not
            // numeric.
            long groupId = Long.valueOf(map.get("group"));
            // Only the key's presence matters: any value, even "false", counts as muted.
            boolean muted = map.get("muted") != null;
            Pair<String, String> pair = ChatHelper.lastPair;
            LongSparseArray<Boolean> muteStates = new LongSparseArray<>(1);
            muteStates.put(groupId, muted);
            ChatHelper.applyMuteStates(muteStates, true);
        } else if ("blocked".equals(subType)) {
            final String blockedAccount = map.get("blocked-account");
            // Boolean.valueOf gives false for a missing or non-"true" value, so such a push marks
            // the account as unblocked.
            final Boolean isBlocked = Boolean.valueOf(map.get("is-blocked"));
            if (blockedAccount != null && isBlocked != null) {
                GroupsConfigurationManager manager = GroupsConfigurationManager.getInstance();
                ArrayList<Pair<String, Boolean>> blockedUsers = new ArrayList<>(1);
                blockedUsers.add(new Pair<>(blockedAccount, isBlocked));
                manager.updateBlockedUsers(blockedUsers);
            }
        } else if ("deleted".equals(subType)) {
            long groupId = Long.valueOf(map.get("group"));
            ChatHelper.removeChat(groupId);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public int getPriority() {
        return 350;
    }
}
