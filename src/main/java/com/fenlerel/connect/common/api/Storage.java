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
}
