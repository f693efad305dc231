/*
 * Carries one event in a group's history: who caused it, when, of which GroupEventType, and the
 * accounts, files, message and payload it concerns. It is Serializable, and the nested
 * GroupFileInfo pairs a FileResult with an access string and an optional upload status. The lists
 * start empty so callers can add to them directly; the maps start null until set.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.files.FileResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GroupEventInfo implements Serializable {

    /**
     * getAccounts and setAccounts pass this list by reference, so changes made through either show
     * up here.
     */
    private List<AccountProfile> accounts = new ArrayList<>();
    private String message;
    private List<GroupFileInfo> files = new ArrayList<>();
    private long groupId;
    private long eventId;
    /**
     * The acting account's id, kept beside its profile in account; nothing here keeps the two in
     * step.
     */
    private String accountId;
    private AccountProfile account;
    private GroupEventType type;
    private Date date;
    /** When the event was removed from the group; null while it stands. */
    private Date removed;
    /** The event's own data, such as "newName" for a rename. */
    private Map<String, Object> payload;
    /** The metadata the sender attached, such as "messageId". */
    private Map<String, String> metadata;

    public GroupEventInfo() {
    }

    /**
     * Fills fixed values: group 2, event 1, a fixed account id, a profile built from the seed,
     * type filesAdded and the current time. The lists stay empty, and message, payload, metadata
     * and removed stay null.
     */
    public GroupEventInfo(String seed) {
        groupId = 2;
        eventId = 1;
        accountId = "account1@mail.example";
        account = new AccountProfile(seed);
        type = GroupEventType.filesAdded;
        date = new Date();
    }

    public AccountProfile getAccount() {
        return account;
    }

    public String getAccountId() {
        return accountId;
    }

    public List<AccountProfile> getAccounts() {
        return accounts;
    }

    public Date getDate() {
        return date;
    }

    public long getEventId() {
        return eventId;
    }

    public List<GroupFileInfo> getFiles() {
        return files;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getMessage() {
        return message;
    }

    public Date getRemoved() {
        return removed;
    }

    public void setRemoved(Date removed) {
        this.removed = removed;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    public GroupEventType getType() {
        return type;
    }

    public void setAccount(AccountProfile account) {
        this.account = account;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccounts(List<AccountProfile> accounts) {
        this.accounts = accounts;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setFiles(List<GroupFileInfo> files) {
        this.files = files;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(GroupEventType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Reports accounts and files only by size, so both must be non-null; the field
        // initialisers make them so unless a setter passes null.
        return "GroupEventInfo{" + ", date=" + date + ", accountId='" + accountId + '\'' + ", account=" + account + ", type=" + type
                + ", accounts=" + accounts.size() + ", files=" + files.size() + '}';
    }

    /**
     * A file attached to a group event, with its access string; it is static, so it needs no outer
     * instance, and it is Serializable like the outer class.
     */
    public static class GroupFileInfo implements Serializable {

        private FileResult file;
        /**
         * A free-form string; no values are checked here.
         */
        private String access;
        /** Where an upload of the file stands (pending, uploading, done, ...); null for a stored file. */
        private com.fenlerel.connect.common.files.StreamStatus status;

        public GroupFileInfo() {
        }

        public GroupFileInfo(FileResult file, String access) {
            this.file = file;
            this.access = access;
        }

        public com.fenlerel.connect.common.files.StreamStatus getStatus() {
            return status;
        }

        public void setStatus(com.fenlerel.connect.common.files.StreamStatus status) {
            this.status = status;
        }

        public String getAccess() {
            return access;
        }

        public FileResult getFile() {
            return file;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public void setFile(FileResult file) {
            this.file = file;
        }
    }
}
