package com.fenlerel.connect.common.api;

import com.fenlerel.connect.common.beans.AccountData;
import com.fenlerel.connect.common.io.Command;
import com.fenlerel.connect.common.io.Param;
import com.fenlerel.connect.common.io.Path;

import java.util.ArrayList;
import java.util.List;

/** The account's synced settings: key, value and the time each was last changed. */
@Path("storage")
public interface Storage {
    @Command("batchLoad")
    List<AccountData> batchLoad(@Param("keys") List<String> keys);

    /** Applies the actions in order; answers the server time they were stored at. */
    @Command("batchUpdate")
    Long batchUpdate(@Param("batch") ActionsBatch batch);

    enum ActionType {
        set, remove
    }

    class Action {
        private String key;
        private String data;
        private ActionType type;

        public Action() {
        }

        public Action(String key, String data, ActionType type) {
            this.key = key;
            this.data = data;
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public String getData() {
            return data;
        }

        public ActionType getType() {
            return type;
        }
    }

    class ActionsBatch {
        private List<Action> actions = new ArrayList<>();

        public ActionsBatch() {
        }

        public ActionsBatch(List<Action> actions) {
            this.actions = actions;
        }

        public List<Action> getActions() {
            return actions;
        }
    }

    /** One stored blob of a bin: its key, its data and the version the server gave it. */
    class BinBlob {
        private String key;
        private String data;
        private Long version;

        public BinBlob() {
        }

        public BinBlob(String key, String data, Long version) {
            this.key = key;
            this.data = data;
            this.version = version;
        }

        public String getKey() {
            return key;
        }

        public String getData() {
            return data;
        }

        public Long getVersion() {
            return version;
        }
    }

    /** One page of a bin's blobs; page is null after the last one. */
    class BinPagedResult {
        private List<BinBlob> items = new ArrayList<>();
        private Integer nextPage;

        public BinPagedResult() {
        }

        public BinPagedResult(List<BinBlob> items, Integer nextPage) {
            this.items = items;
            this.nextPage = nextPage;
        }

        public List<BinBlob> getItems() {
            return items;
        }

        public Integer getNextPage() {
            return nextPage;
        }
    }

    /** The answer to a bin change: the new version, or the stored one when the expected version was stale. */
    class BinUpdateResult {
        private boolean updated;
        private Long version;

        public BinUpdateResult() {
        }

        public BinUpdateResult(boolean updated, Long version) {
            this.updated = updated;
            this.version = version;
        }

        public boolean isUpdated() {
            return updated;
        }

        public Long getVersion() {
            return version;
        }
    }
}
