/*
 * Holds one page of the account's chat settings as the server sends it: muted groups with their
 * mute dates, blocked accounts with their block dates, and a cursor for the next page. The list
 * getters never return null, so a page whose lists came back null reads as empty.
 */
package com.fenlerel.connect.common.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** One page of the account's chat settings: muted groups and blocked accounts, with a cursor. */
public class GroupsConfiguration {
    public static class ItemMuted {
        private Long groupId;
        private Date muted;

        public ItemMuted() {
        }

        public ItemMuted(Long groupId, Date muted) {
            this.groupId = groupId;
            this.muted = muted;
        }

        public Long getGroupId() {
            return groupId;
        }

        public Date getMuted() {
            return muted;
        }
    }

    public static class ItemBlocked {
        private String accountId;
        private Date blocked;

        public ItemBlocked() {
        }

        public ItemBlocked(String accountId, Date blocked) {
            this.accountId = accountId;
            this.blocked = blocked;
        }

        public String getAccountId() {
            return accountId;
        }

        public Date getBlocked() {
            return blocked;
        }
    }

    private List<ItemMuted> muted = new ArrayList<>();
    private List<ItemBlocked> blocked = new ArrayList<>();
    private String cursor;

    public GroupsConfiguration() {
    }

    /**
     * The given lists are kept as they are, and null is allowed here because the getters cover it.
     */
    public GroupsConfiguration(List<ItemMuted> muted, List<ItemBlocked> blocked, String cursor) {
        this.muted = muted;
        this.blocked = blocked;
        this.cursor = cursor;
    }

    public List<ItemMuted> getMuted() {
        // A fresh empty list is returned on each call while the field is null, so items added to
        // it are not kept in this object.
        return muted != null ? muted : new ArrayList<ItemMuted>();
    }

    public List<ItemBlocked> getBlocked() {
        return blocked != null ? blocked : new ArrayList<ItemBlocked>();
    }

    /** Null on the last page. */
    public String getCursor() {
        return cursor;
    }
}
