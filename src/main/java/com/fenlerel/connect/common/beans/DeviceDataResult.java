package com.fenlerel.connect.common.beans;

/** One stored non-personal device pair. */
public class DeviceDataResult {
    private String key;
    private String value;

    public DeviceDataResult() {
    }

    public DeviceDataResult(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** The value is stored as its JSON text. */
    public String getSerializedValue() {
        return getValue();
    }

    public String getValue() {
        return value;
    }
}
