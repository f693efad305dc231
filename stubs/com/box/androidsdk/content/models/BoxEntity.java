package com.box.androidsdk.content.models;

/**
 * Stand-in for the Box Android Content SDK: an object with an id and a type.
 */
public abstract class BoxEntity extends BoxJsonObject {
    protected final String id;

    protected BoxEntity(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract String getType();
}
