package com.fenlerel.connect.common.beans;

import java.io.Serializable;
import java.util.Map;

/**
 * Payload of a "groupmeta" push: the group change as key/value pairs ("subtype", "group",
 * "muted", "blocked-account", ...).
 */
public class GroupPushPayload implements Serializable {
    private Map<String, String> map;

    public GroupPushPayload() {
    }

    public GroupPushPayload(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
